/*
 * Tracks the local player's single active spray and the placement cooldown on the client.
 * placeSpray checks the cooldown and replaces any earlier spray with a new SprayData, without a
 * separate removal message. It then starts the cooldown, sends the placement to the server and
 * plays the spray sound. tick runs every client tick and drops the spray when the world is gone or
 * changed, when it is 20 seconds old, or when its block turns to air. Only the last two cases send
 * a removal to the server. All timing uses wall-clock milliseconds.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.client.network.ClientExpressionSoundNetworking;
import com.dorderia.spraymod.client.network.ClientSprayNetworking;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class SprayManager {
    private static final long SPRAY_COOLDOWN_MILLIS = 5000L;
    private static final long SPRAY_LIFETIME_MILLIS = 20000L;

    private static SprayData activeSpray = null;
    private static long lastSprayPlacedAtMillis = 0L;
    /**
     * Remembers which world the spray was placed in, so tick can tell when the player has switched
     * worlds.
     */
    private static ClientLevel activeLevel = null;

    private SprayManager() {
    }

    public static boolean placeSpray(
            BlockPos blockPos,
            Direction facing,
            Direction playerFacing,
            Identifier texturePath
    ) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null || minecraft.player == null) {
            return false;
        }

        if (blockPos == null || facing == null || playerFacing == null || texturePath == null) {
            return false;
        }

        // Example: a spray placed 3200 ms ago leaves 1800 ms of the 5000 ms cooldown, so placement
        // is refused.
        if (getRemainingCooldownMillis() > 0L) {
            return false;
        }

        long placedAtMillis = System.currentTimeMillis();

        activeLevel = minecraft.level;
        activeSpray = new SprayData(
                blockPos.immutable(),
                facing,
                playerFacing,
                texturePath,
                placedAtMillis
        );

        lastSprayPlacedAtMillis = placedAtMillis;
        ClientSprayNetworking.sendPlacement(blockPos, facing, playerFacing, texturePath);
        minecraft.level.playLocalSound(
            minecraft.player.getX(),
            minecraft.player.getY(),
            minecraft.player.getZ(),
            SoundEvents.ITEM_FRAME_ADD_ITEM,
            SoundSource.PLAYERS,
            0.7F,
            1.15F,
            false
        );
        ClientExpressionSoundNetworking.send(ExpressionSoundNetworking.SPRAY_PLACE, 0.7F, 1.15F);

        return true;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null || minecraft.player == null) {
            // With no world or player, the spray is dropped without sending a removal message.
            clearActiveSpray(false);
            activeLevel = null;
            return;
        }

        // A different level object means the player changed world, so the old spray is dropped
        // locally only.
        if (activeLevel != null && activeLevel != minecraft.level) {
            clearActiveSpray(false);
        }

        activeLevel = minecraft.level;

        if (activeSpray == null) {
            return;
        }

        long ageMillis = System.currentTimeMillis() - activeSpray.getPlacedAtMillis();

        if (ageMillis >= SPRAY_LIFETIME_MILLIS) {
            clearActiveSpray(true);
            return;
        }

        // A spray whose supporting block has been broken or replaced by air is removed and the
        // server is told.
        if (minecraft.level.getBlockState(activeSpray.getBlockPos()).isAir()) {
            clearActiveSpray(true);
            return;
        }
    }

    public static SprayData getActiveSpray() {
        return activeSpray;
    }

    public static void clearActiveSpray() {
        clearActiveSpray(true);
    }

    private static void clearActiveSpray(boolean notifyServer) {
        if (activeSpray == null) {
            return;
        }

        activeSpray = null;

        if (notifyServer) {
            ClientSprayNetworking.sendRemoval();
        }
    }

    public static long getRemainingCooldownMillis() {
        // Zero means nothing has been placed yet, so the first spray of a session has no cooldown.
        if (lastSprayPlacedAtMillis <= 0L) {
            return 0L;
        }

        long elapsedMillis = System.currentTimeMillis() - lastSprayPlacedAtMillis;
        return Math.max(0L, SPRAY_COOLDOWN_MILLIS - elapsedMillis);
    }

    public static float getRemainingCooldownSeconds() {
        // Example: 1800 ms left gives 1.8 seconds.
        return getRemainingCooldownMillis() / 1000.0F;
    }

    public static long getCooldownMillis() {
        return SPRAY_COOLDOWN_MILLIS;
    }

    public static long getSprayLifetimeMillis() {
        return SPRAY_LIFETIME_MILLIS;
    }
}
