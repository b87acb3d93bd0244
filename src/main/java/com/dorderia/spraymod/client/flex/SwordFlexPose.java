package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.flex.SwordInspectState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/**
 * Poses the first-person sword for FlexManager's inspect: it is tossed up and in from the hand,
 * turns end over end, and falls back into the hand.
 */
public final class SwordFlexPose {
	private SwordFlexPose() {
	}

	public static void applyFirstPerson(PoseStack poseStack, float side, float spinAngle, float normalisedSpeed) {
		float lift = FlexManager.getSwordMotionBlend();
		// A small arc over the spin carries the sword 0.08 higher at mid-spin.
		float arc = FlexManager.getSwordInspectState() == SwordInspectState.SPIN
				? (float) Math.sin(FlexManager.getSwordStateProgress() * Math.PI) * 0.08F
				: 0.0F;

		// Once caught, the sword rides with the hand's reach and recoil. Catch progress is 0
		// outside the catch, where the sword is in the air or the hand frame is zero.
		float held = FlexManager.getSwordCatchProgress();
		SwordHandFrame hand = SwordHandAnimation.sample(side);
		poseStack.translate(hand.cameraX() * held, hand.cameraY() * held, hand.cameraZ() * held);

		// At lift 0 this is the vanilla first-person hold; the toss moves it in and up.
		poseStack.translate(side * (0.56F - 0.16F * lift), -0.52F + 0.34F * lift + arc, -0.72F - 0.06F * lift);

		// FlexManager turns spinAngle through 110 degrees per inspect. Scaled to two full turns,
		// the sword ends the inspect as it started.
		poseStack.mulPose(Axis.XP.rotationDegrees(spinAngle * 720.0F / 110.0F));

		// A lean in while airborne, plus a shake with the turning speed of about 1.5 degrees at
		// the inspect's 46 deg/s.
		float shake = (float) Math.sin(Math.toRadians(spinAngle * 8.0F)) * normalisedSpeed * 60.0F;
		poseStack.mulPose(Axis.ZP.rotationDegrees(side * (12.0F * lift + shake)));
	}
}
