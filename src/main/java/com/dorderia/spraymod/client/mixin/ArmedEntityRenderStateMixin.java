/*
 * Hooks the extraction of an armed entity's render state to show a flex item in place of the held
 * items. At the start of extraction any old flex marker is removed. At the end, a flex is shown if
 * the entity is the local player with an active preview or flex, or another entity with an active
 * remote flex. In that case the values are picked and stored through ThirdPersonFlexState.mark,
 * the item goes into the main hand with the ITEM pose, and the off hand is emptied.
 * HumanoidModelMixin and ItemInHandLayerMixin then read that mark.
 */
package com.dorderia.spraymod.client.mixin;

import com.dorderia.spraymod.client.flex.FlexPreviewContext;
import com.dorderia.spraymod.client.flex.ThirdPersonFlexState;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlexModels;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.TntFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.flex.RemoteFlexManager;
import com.dorderia.spraymod.flex.RemoteFlexState;
import com.dorderia.spraymod.flex.SwordInspectStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ArmedEntityRenderState.class)
public abstract class ArmedEntityRenderStateMixin {
	/**
	 * Because the tail hook can return early without marking, clearing at the head keeps a marker
	 * from an earlier extraction of the same object from outliving this one.
	 */
	@Inject(method = "extractArmedEntityRenderState", at = @At("HEAD"))
	private static void spraymod$clearOldFlexMarker(
			LivingEntity livingEntity,
			ArmedEntityRenderState renderState,
			ItemModelResolver itemModelResolver,
			float partialTick,
			CallbackInfo callbackInfo
	) {
		ThirdPersonFlexState.clear(renderState);
	}

	@Inject(method = "extractArmedEntityRenderState", at = @At("TAIL"))
	private static void spraymod$prepareFlexRenderState(
			LivingEntity livingEntity,
			ArmedEntityRenderState renderState,
			ItemModelResolver itemModelResolver,
			float partialTick,
			CallbackInfo callbackInfo
	) {
		Minecraft minecraft = Minecraft.getInstance();

		// With no local player nothing is marked; the head hook has already cleared the state.
		if (minecraft.player == null) {
			return;
		}

		boolean isLocalPlayer = livingEntity == minecraft.player;

		boolean localPreview = isLocalPlayer
				&& FlexPreviewContext.isActive();

		boolean localFlex = isLocalPlayer
				&& FlexManager.isActive();

		// Remote state is looked up only for other entities, so local preview and remote flex can
		// never both be true.
		RemoteFlexState remoteState = isLocalPlayer
				? null
				: RemoteFlexManager.get(livingEntity);

		boolean visibleRemoteFlex = remoteState != null
				&& remoteState.isActive();

		boolean isFlexState = localPreview
				|| localFlex
				|| visibleRemoteFlex;

		if (!isFlexState) {
			return;
		}

		// Since preview and remote are exclusive, the nesting only ranks sources for the local
		// player, with preview winning over FlexManager.
		float spinAngle = localPreview
				? FlexPreviewContext.getPreviewSpinAngleDegrees()
				: visibleRemoteFlex
				? remoteState.getCalculatedSpinAngleDegrees()
				: FlexManager.getSpinAngleDegrees();

		// A preview spins at a fixed 60 degrees per second, which the arm and item hooks turn into
		// a vibration strength of 60/1800 = 1/30.
		float spinSpeed = localPreview
				? 60.0F
				: visibleRemoteFlex
				? remoteState.getCalculatedSpinSpeedDegreesPerSecond()
				: FlexManager.getSpinSpeedDegreesPerSecond();

		Identifier flexId = localPreview
				? FlexPreviewContext.getPreviewFlexId()
				: visibleRemoteFlex
				? remoteState.getFlexId()
				: FlexManager.getActiveFlexId();

		// There is no preview branch here, so a preview takes its inspect style from FlexManager.
		SwordInspectStyle inspectStyle = visibleRemoteFlex
				? remoteState.getInspectStyle()
				: FlexManager.getSwordInspectStyle();

		float swordAnimationProgress = localPreview
				? FlexPreviewContext.getPreviewSwordAnimationProgress()
				: visibleRemoteFlex
				? remoteState.getAnimationProgress()
				: FlexManager.getSwordAnimationProgress();

		// A remote sword is built from that player's sword material. Every other case builds the
		// item from the flex id.
		ItemStack flexItemStack = visibleRemoteFlex
				&& SwordFlex.ID.equals(flexId)
				? remoteState.getSwordMaterial().createItemStack()
				: FlexLibrary.createItemStack(flexId);

		// Local flashing is read only for the local player; any other entity without a visible
		// remote flex counts as not flashing.
		boolean tntFlashing = visibleRemoteFlex
				? remoteState.isTntFlashing()
				: isLocalPlayer && FlexManager.isTntFlashing();

		// A flashing TNT is shown as white concrete.
		if (TntFlex.ID.equals(flexId) && tntFlashing) {
			flexItemStack = new ItemStack(Items.CONCRETE.white());
		}

		if (IceBlockFlex.ID.equals(flexId)) {
			float iceCrackProgress = visibleRemoteFlex
					? remoteState.getIceCrackProgress()
					: FlexManager.getIceCrackProgress();

			flexItemStack = IceBlockFlexModels.applyCrackStage(
					flexItemStack,
					iceCrackProgress
			);
		}

		// An empty stack leaves the state unmarked, so the entity renders with its own hands as
		// usual.
		if (flexItemStack.isEmpty()) {
			return;
		}

		ThirdPersonFlexState.mark(
				renderState,
				flexId,
				spinAngle,
				spinSpeed,
				localPreview,
				inspectStyle,
				swordAnimationProgress
		);

		// The main arm picks both the slot and the matching third-person display context.
		HumanoidArm mainArm = livingEntity.getMainArm();

		if (mainArm == HumanoidArm.RIGHT) {
			itemModelResolver.updateForLiving(
					renderState.rightHandItemState,
					flexItemStack,
					ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
					livingEntity
			);

			// A copy is stored, so the render state holds its own stack rather than the one built
			// above.
			renderState.rightHandItemStack = flexItemStack.copy();
			renderState.rightArmPose = HumanoidModel.ArmPose.ITEM;

			// The off hand is emptied so only the flex item shows and that arm takes the empty
			// pose.
			renderState.leftHandItemState.clear();
			renderState.leftHandItemStack = ItemStack.EMPTY;
			renderState.leftArmPose = HumanoidModel.ArmPose.EMPTY;
		} else {
			itemModelResolver.updateForLiving(
					renderState.leftHandItemState,
					flexItemStack,
					ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
					livingEntity
			);

			renderState.leftHandItemStack = flexItemStack.copy();
			renderState.leftArmPose = HumanoidModel.ArmPose.ITEM;

			renderState.rightHandItemState.clear();
			renderState.rightHandItemStack = ItemStack.EMPTY;
			renderState.rightArmPose = HumanoidModel.ArmPose.EMPTY;
		}
	}
}
