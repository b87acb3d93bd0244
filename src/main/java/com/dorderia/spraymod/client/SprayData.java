/*
 * Holds one placed spray as an immutable value: the block and face it sits on, the direction the
 * player faced, its texture and its placement time. Every field is set once in the constructor and
 * only read back through the getters.
 */
package com.dorderia.spraymod.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class SprayData {

    private final BlockPos blockPos;
    private final Direction face;
    private final Direction playerFacing;
    private final Identifier texture;
    /**
     * Placement time in milliseconds; the constructing code chooses which clock it comes from.
     */
    private final long placedAtMillis;

    public SprayData(BlockPos blockPos, Direction face, Direction playerFacing, Identifier texture, long placedAtMillis) {
        this.blockPos = blockPos;
        this.face = face;
        this.playerFacing = playerFacing;
        this.texture = texture;
        this.placedAtMillis = placedAtMillis;
    }

    public BlockPos getBlockPos() {
        return blockPos;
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
