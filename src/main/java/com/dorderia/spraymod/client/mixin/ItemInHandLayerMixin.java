/*
 * Just before the held item is submitted, shifts the pose stack for the main-hand item of a render
 * state marked as flex. Sword flexes use SwordThirdPersonPose.applyItem with the stored animation
 * progress. All other flexes go through GrassBlockFlexPose.apply with the spin angle and a
 * vibration value. The transforms take effect on the item submission that immediately follows.
 */
package com.dorderia.spraymod.client.mixin;

import com.dorderia.spraymod.client.flex.GrassBlockFlexPose;
import com.dorderia.spraymod.client.flex.SwordThirdPersonPose;
import com.dorderia.spraymod.client.flex.ThirdPersonFlexState;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {
	@Inject(
			method = "submitArmWithItem",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V",
					shift = At.Shift.BEFORE
			)
	)
	private void spraymod$positionFlexAboveHand(
			ArmedEntityRenderState renderState,
			ItemStackRenderState itemRenderState,
			ItemStack itemStack,
			HumanoidArm arm,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			int packedLight,
			CallbackInfo callbackInfo
	) {
		if (!ThirdPersonFlexState.isFlexState(renderState)) {
			return;
		}

		// Only the main hand carries the flex item; the extraction hook already emptied the other
		// hand.
		if (renderState.mainArm != arm) {
			return;
		}

		// -1 mirrors offsets for a left main hand.
		float sideSign = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
		float spinAngle = ThirdPersonFlexState.getSpinAngleDegrees(renderState);
		float spinSpeed = ThirdPersonFlexState.getSpinSpeedDegreesPerSecond(renderState);

		// Uses the same 1800-degree scale and doubled angle as the arm wobble, so item and arm
		// shake together. The value passed on lies in -strength to +strength, with no extra
		// amplitude applied here.
		float vibrationStrength = Math.min(1.0F, spinSpeed / 1800.0F);
		float itemVibration = (float) Math.sin(Math.toRadians(spinAngle * 2.0F)) * vibrationStrength;

		if (SwordFlex.ID.equals(ThirdPersonFlexState.getFlexId(renderState))) {
			SwordThirdPersonPose.applyItem(poseStack, sideSign,
					ThirdPersonFlexState.getAnimationProgress(renderState));
			return;
		}

		GrassBlockFlexPose.apply(poseStack, sideSign, spinAngle, itemVibration);
	}
}
