/*
 * Changes first-person hand rendering while a flex is active, reading all of its state from
 * FlexManager on every call. The main-hand stack handed to the first submitArmWithItem call is
 * replaced with an empty one. The arm call itself is then intercepted at its start, where it hides
 * the off hand and moves the main arm either along the sword animation or with a spin-driven
 * shake. After all hands are submitted, the flex item is drawn separately on its own pushed pose.
 * The arm transforms are written straight onto the shared pose stack before the vanilla arm code
 * runs.
 */
package com.dorderia.spraymod.client.mixin;

import com.dorderia.spraymod.client.flex.SwordFlexPose;
import com.dorderia.spraymod.client.flex.SwordHandAnimation;
import com.dorderia.spraymod.client.flex.SwordHandFrame;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlexModels;
import com.dorderia.spraymod.expression.flex.TntFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Abstract because the class is only merged into ItemInHandRenderer and never instantiated, which
 * lets the shadowed method stay an abstract stub.
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    /**
     * Bound to the target class's renderItem so the TAIL handler can draw the flex stack through
     * the normal item path with the same light value.
     */
    @Shadow
    public abstract void renderItem(
            LivingEntity livingEntity,
            ItemStack itemStack,
            ItemDisplayContext itemDisplayContext,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight
    );

    /**
     * Hide the vanilla main-hand item whenever a flex is active; the flex model is rendered separately.
     * The first {@code submitArmWithItem} call in {@code submitHandsWithItems} receives the main-hand stack.
     */
    @ModifyArg(
            method = "submitHandsWithItems",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;submitArmWithItem(Lnet/minecraft/client/player/AbstractClientPlayer;FFLnet/minecraft/world/InteractionHand;FLnet/minecraft/world/item/ItemStack;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
                    ordinal = 0
            ),
            index = 5
    )
    private ItemStack spraymod$renderEmptyMainHand(ItemStack originalItem) {
        // Checked every frame, so the vanilla main-hand item comes back on the first frame after
        // the flex ends.
        if (FlexManager.isActive()) {
            return ItemStack.EMPTY;
        }

        return originalItem;
    }

    /**
     * Animate the empty main-hand arm so it visibly undergoes the whole expression.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"), cancellable = true)
    private void spraymod$animateFlexArm(
            AbstractClientPlayer player,
            float partialTick,
            float pitch,
            InteractionHand hand,
            float swingProgress,
            ItemStack itemStack,
            float equipProgress,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int packedLight,
            CallbackInfo callbackInfo
    ) {
        if (!FlexManager.isActive()) {
            return;
        }

        // Hide the off-hand arm while a flex is active.
        if (hand == InteractionHand.OFF_HAND) {
            // Cancelling at HEAD skips the whole vanilla call, so neither the off-hand arm nor its
            // item is submitted.
            callbackInfo.cancel();
            return;
        }

        float spinSpeed = FlexManager.getSpinSpeedDegreesPerSecond();
        // Shake grows linearly with spin speed and caps at 1200 degrees per second. At 600 deg/s
        // the strength is 0.5, so the horizontal offset peaks at 0.004 units and the roll peaks at
        // 0.7 degrees.
        float vibrationStrength = Math.min(1.0F, spinSpeed / 1_200.0F);
        float angleRadians = (float) Math.toRadians(FlexManager.getSpinAngleDegrees());
        // Each axis uses a different multiple of the spin angle (2, 3 and 2.5), so the three
        // offsets oscillate at different rates as the spin advances.
        float horizontalVibration = (float) Math.sin(angleRadians * 2.0F) * 0.008F * vibrationStrength;
        float verticalVibration = (float) Math.cos(angleRadians * 3.0F) * 0.006F * vibrationStrength;
        float rotationVibration = (float) Math.sin(angleRadians * 2.5F) * 1.4F * vibrationStrength;

        // An Ice Block flex shakes harder as it cracks
        if (IceBlockFlex.ID.equals(FlexManager.getActiveFlexId())) {
            // Crack progress adds a faster shake that does not depend on spin speed. It is still
            // skipped further down whenever the spin-based strength is near zero.
            float crack = FlexManager.getIceCrackProgress();
            horizontalVibration += (float) Math.sin(angleRadians * 5.0F) * 0.010F * crack;
            verticalVibration += (float) Math.cos(angleRadians * 6.0F) * 0.008F * crack;
            rotationVibration += (float) Math.sin(angleRadians * 7.0F) * 2.2F * crack;
        }

        if (FlexManager.isSwordActive()) {
            // +1 for right-handed and -1 for left-handed, so the sword animation is mirrored to
            // the main arm.
            float swordSide = player.getMainArm() == HumanoidArm.LEFT ? -1.0F : 1.0F;
            SwordHandFrame handFrame = SwordHandAnimation.sample(swordSide);
            // The sword frame replaces the vibration entirely: the method returns here, so the
            // spin shake and ice shake computed above are never applied while a sword is active.
            poseStack.translate(handFrame.cameraX(), handFrame.cameraY(), handFrame.cameraZ());
            poseStack.mulPose(Axis.XP.rotationDegrees(handFrame.cameraPitchDegrees()));
            poseStack.mulPose(Axis.ZP.rotationDegrees(handFrame.cameraRollDegrees()));
            return;
        }

        // Skips pose changes once the spin has nearly stopped, i.e. below 1.2 degrees per second,
        // since 1200 times 0.001 gives 1.2.
        if (vibrationStrength <= 0.001F) {
            return;
        }

        poseStack.translate(horizontalVibration, verticalVibration, 0.0F);
        poseStack.mulPose(Axis.ZP.rotationDegrees(rotationVibration));
    }

    @Inject(method = "submitHandsWithItems", at = @At("TAIL"))
    private void spraymod$renderSeparateFlexBlock(
            float partialTick,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            LocalPlayer player,
            int packedLight,
            CallbackInfo callbackInfo
    ) {
        if (!FlexManager.isActive()) {
            return;
        }

        HumanoidArm mainArm = player.getMainArm();
        boolean leftHanded = mainArm == HumanoidArm.LEFT;
        // Multiplied into the X offset and the Z and Y angles below to mirror the block's
        // placement for left-handed players.
        float side = leftHanded ? -1.0F : 1.0F;

        ItemStack flexItemStack = FlexLibrary.createItemStack(FlexManager.getActiveFlexId());

        // Show the cube as solid white while the TNT is flashing.
        if (TntFlex.ID.equals(FlexManager.getActiveFlexId()) && FlexManager.isTntFlashing()) {
            flexItemStack = new ItemStack(Items.CONCRETE.white());
        }

        // For an ice block flex, swap to the crack variant matching the crack progress.
        if (IceBlockFlex.ID.equals(FlexManager.getActiveFlexId())) {
            flexItemStack = IceBlockFlexModels.applyCrackStage(flexItemStack, FlexManager.getIceCrackProgress());
        }

        // Returning before pushPose keeps the pose stack balanced when no item exists for the
        // active flex id.
        if (flexItemStack.isEmpty()) {
            return;
        }

        // All flex transforms stay between this push and the pop at the end, so they do not carry
        // over to anything submitted later.
        poseStack.pushPose();

        float spinAngle = FlexManager.getSpinAngleDegrees();
        // Spin speed is mapped into 0..1 with an 1800 deg/s cap; for example, 900 deg/s gives 0.5.
        float normalisedSpeed = Math.min(1.0F, FlexManager.getSpinSpeedDegreesPerSecond() / 1_800.0F);

        if (FlexManager.isSwordActive()) {
            SwordFlexPose.applyFirstPerson(poseStack, side, spinAngle, normalisedSpeed);
        } else {
            // Place, scale and tilt the block in front of the camera, then spin it.
            poseStack.translate(side * 0.47F, -0.25F, -0.82F);
            poseStack.scale(0.64F, 0.64F, 0.64F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(side * 31.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(28.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(side * 43.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(side * spinAngle));
        }

        // The sword uses the hand display context matching the main arm, so its held-item
        // transforms apply; the block uses FIXED.
        ItemDisplayContext flexDisplayContext = FlexManager.isSwordActive()
                ? (leftHanded ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)
                : ItemDisplayContext.FIXED;

        renderItem(
                player,
                flexItemStack,
                flexDisplayContext,
                poseStack,
                submitNodeCollector,
                packedLight
        );

        poseStack.popPose();
    }
}
