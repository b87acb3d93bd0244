/*
 * Immutable record of one remote spray: the player entity that placed it, the block and face it
 * sits on, the direction the player faced, its texture and when it was placed. RemoteSprayManager
 * creates it in place, checks it in tick and returns it from getActiveSprays.
 */
package com.dorderia.spraymod.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class RemoteSprayState {
    /**
     * Also the key under which RemoteSprayManager stores this state.
     */
    private final int playerEntityId;
    private final BlockPos blockPosition;
    private final Direction face;
    private final Direction playerFacing;
    private final Identifier texture;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis. RemoteSprayManager.tick compares this
     * against the spray lifetime.
     */
    private final long placedAtMillis;

    public RemoteSprayState(
            int playerEntityId,
            BlockPos blockPosition,
            Direction face,
            Direction playerFacing,
            Identifier texture,
            long placedAtMillis
    ) {
        this.playerEntityId = playerEntityId;
        this.blockPosition = blockPosition;
        this.face = face;
        this.playerFacing = playerFacing;
        this.texture = texture;
        this.placedAtMillis = placedAtMillis;
    }

    public int getPlayerEntityId() {
        return playerEntityId;
    }

    public BlockPos getBlockPosition() {
        return blockPosition;
    }

    public Direction getFace() {
        return face;
    }

    public Direction getPlayerFacing() {
        return playerFacing;
    }

    public Identifier getTexture() {
        return texture;
    }

    public long getPlacedAtMillis() {
        return placedAtMillis;
    }
}
