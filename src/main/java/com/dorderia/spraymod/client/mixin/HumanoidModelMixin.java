/*
 * After vanilla setupAnim, overrides the main arm's rotation for render states marked as flex.
 * Sword flexes hand the arm to SwordThirdPersonPose along with the stored animation progress.
 * Other flexes get a fixed raised, slightly inward pose plus a small wobble driven by the spin
 * angle and scaled by the spin speed. Running at the tail means these rotations replace whatever
 * setupAnim assigned.
 */
package com.dorderia.spraymod.client.mixin;

import com.dorderia.spraymod.client.flex.SwordThirdPersonPose;
import com.dorderia.spraymod.client.flex.ThirdPersonFlexState;
import com.dorderia.spraymod.expression.flex.SwordFlex;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
	/**
	 * Base pose angles in radians: -40 degrees about x, 8 degrees inward yaw and 4 degrees of
	 * roll.
	 */
	private static final float FLEX_ARM_FORWARD_ANGLE = (float) Math.toRadians(-40.0);
	private static final float FLEX_ARM_INWARD_ANGLE = (float) Math.toRadians(8.0);
	private static final float FLEX_ARM_ROLL_ANGLE = (float) Math.toRadians(4.0);

	@Shadow
	@Final
	public ModelPart rightArm;

	@Shadow
	@Final
	public ModelPart leftArm;

	@Inject(method = "setupAnim", at = @At("TAIL"))
	private void spraymod$applyThirdPersonFlexArmPose(
			HumanoidRenderState renderState,
			CallbackInfo callbackInfo
	) {
		if (!ThirdPersonFlexState.isFlexState(renderState)) {
			return;
		}

		float spinSpeed = ThirdPersonFlexState.getSpinSpeedDegreesPerSecond(renderState);
		boolean swordFlex = SwordFlex.ID.equals(ThirdPersonFlexState.getFlexId(renderState));
		// Strength grows linearly with speed and caps at 1 from 1800 degrees per second; for
		// example, 900 gives 0.5.
		float vibrationStrength = Math.min(1.0F, spinSpeed / 1800.0F);
		float spinRadians = (float) Math.toRadians(ThirdPersonFlexState.getSpinAngleDegrees(renderState));

		// Peak wobble is 0.012 rad forward and 0.018 rad roll. The factors 2 and 2.5 keep the two
		// wobbles out of step.
		float forwardVibration = (float) Math.sin(spinRadians * 2.0F) * 0.012F * vibrationStrength;
		float rollVibration = (float) Math.cos(spinRadians * 2.5F) * 0.018F * vibrationStrength;

		if (swordFlex) {
			float sideSign = renderState.mainArm == HumanoidArm.LEFT ? -1.0F : 1.0F;
			ModelPart swordArm = renderState.mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
			SwordThirdPersonPose.applyArm(swordArm, sideSign,
					ThirdPersonFlexState.getAnimationProgress(renderState));
			return;
		}

		// The left arm negates yaw, roll and roll wobble, so both sides mirror each other.
		if (renderState.mainArm == HumanoidArm.RIGHT) {
			rightArm.xRot = FLEX_ARM_FORWARD_ANGLE + forwardVibration;
			rightArm.yRot = -FLEX_ARM_INWARD_ANGLE;
			rightArm.zRot = -FLEX_ARM_ROLL_ANGLE + rollVibration;
		} else {
			leftArm.xRot = FLEX_ARM_FORWARD_ANGLE + forwardVibration;
			leftArm.yRot = FLEX_ARM_INWARD_ANGLE;
			leftArm.zRot = FLEX_ARM_ROLL_ANGLE - rollVibration;
		}
	}
}
