/*
 * Handles a spray key press by turning a 1-based wheel slot into the equipped spray texture. It
 * then targets the block within reach and passes the placement to SprayManager. Failures are
 * reported on the action bar, and a successful placement plays a sound at the hit point.
 */
package com.dorderia.spraymod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SprayPlacer {
    /**
     * Reach in blocks for the block pick.
     */
    static final double SPRAY_REACH = 5.0D;

    public static void place(int selectedSlot) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        // Key slot 1 maps to array index 0; a 0 gives -1, which SprayLibrary treats as out of
        // range and reports as an empty slot.
        int slotIndex = selectedSlot - 1;
        Identifier selectedTexture = SprayLibrary.getEquippedSpray(slotIndex);

        if (selectedTexture == null) {
            showActionBarMessage(minecraft, "This spray slot is empty");
            return;
        }

        // Picks with a partial tick of 0 and ignores fluids, so a block under water can still be
        // targeted.
        HitResult hitResult = minecraft.player.pick(SPRAY_REACH, 0.0F, false);

        if (hitResult.getType() != HitResult.Type.BLOCK) {
            showActionBarMessage(minecraft, "Look at a block to place a spray");
            return;
        }

        BlockHitResult blockHit = (BlockHitResult) hitResult;
        BlockPos blockPos = blockHit.getBlockPos();
        Direction facing = blockHit.getDirection();
        // The player's own facing is passed along with the hit face, so the spray can be oriented
        // to the player.
        Direction playerFacing = minecraft.player.getDirection();

        boolean placed = SprayManager.placeSpray(blockPos, facing, playerFacing, selectedTexture);

        // The inputs were already checked, so a refusal here is normally the cooldown; the message
        // appears only when both cooldown display settings are on.
        if (!placed) {
            if (SpraySettings.isCooldownDisplayEnabled() && SpraySettings.isCooldownMessageEnabled()) {
                String remainingSeconds = String.format("%.1f", SprayManager.getRemainingCooldownSeconds());
                showActionBarMessage(minecraft, "Spray ready in " + remainingSeconds + " seconds");
            }

            return;
        }

        Vec3 soundPosition = blockHit.getLocation();
        // This sound plays at the hit point, in addition to the sound SprayManager plays at the
        // player's position.
        SpraySoundPlayer.play(soundPosition.x, soundPosition.y, soundPosition.z);
    }

    private static void showActionBarMessage(Minecraft minecraft, String message) {
        if (minecraft.player == null) {
            return;
        }

        minecraft.player.sendOverlayMessage(Component.literal(message));
    }
}
