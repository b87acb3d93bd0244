package com.dorderia.spraymod.client.flex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/**
 * Third-person hold for every flex block other than the sword: the block floats above the hand,
 * turning about the vertical and shaking with the spin.
 */
public final class GrassBlockFlexPose {
	/**
	 * The arm is held 40 degrees forward, so in the held-item frame world up leans 50 degrees from
	 * local Y toward local Z.
	 */
	private static final float UP_TILT_DEGREES = 50.0F;

	private GrassBlockFlexPose() {
	}

	public static void apply(PoseStack poseStack, float sideSign, float spinAngle, float itemVibration) {
		// 0.25 above the hand along world up, (0, sin 40, cos 40) times 0.25 in this frame.
		poseStack.translate(sideSign * itemVibration * 0.015F, 0.16F, 0.19F);
		poseStack.scale(1.2F, 1.2F, 1.2F);

		// Tilting local Y onto world up, spinning, then tilting back turns the block about the
		// vertical while the item's own display transform still applies as usual.
		poseStack.mulPose(Axis.XP.rotationDegrees(UP_TILT_DEGREES));
		poseStack.mulPose(Axis.YP.rotationDegrees(sideSign * spinAngle));
		poseStack.mulPose(Axis.XP.rotationDegrees(-UP_TILT_DEGREES));

		// itemVibration stays within ±1, so the roll shake stays within ±3 degrees.
		poseStack.mulPose(Axis.ZP.rotationDegrees(itemVibration * 3.0F));
	}
}
