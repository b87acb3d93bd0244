/*
 * Holds the latest flex snapshot received for one remote player: the flex ID, style, sword
 * material and colour, spin values, and TNT and ice progress. update replaces every field at once,
 * substitutes defaults for null enums, clamps progress values to 0..1, and marks the state active
 * with a fresh timestamp. updateAnimation refreshes only the spin values and the timestamp, and
 * stop clears the active flag. hasFinished combines both conditions so that the manager's tick can
 * drop states that were stopped or have gone silent.
 */
package com.dorderia.spraymod.flex;

import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;

import java.util.UUID;

import net.minecraft.resources.Identifier;

public final class RemoteFlexState {
    private final UUID playerId;

    private Identifier flexId;
    private SwordInspectStyle inspectStyle;
    private SwordFlexMaterial swordMaterial;
    private SwordFlexColour swordColour;

    private float spinAngleDegrees;
    private float spinSpeedDegreesPerSecond;
    private float animationProgress;
    private float tntPreheatProgress;
    private float tntFuseProgress;
    private boolean tntIgnited;
    private boolean tntFlashing;
    private float iceCrackProgress;

    private boolean active;
    /**
     * Holds the System.nanoTime value of the last update or updateAnimation call. Only its
     * difference from a later nanoTime reading is meaningful.
     */
    private long lastUpdateNanos;

    public RemoteFlexState(
            UUID playerId,
            Identifier flexId,
            SwordInspectStyle inspectStyle,
            SwordFlexMaterial swordMaterial,
            SwordFlexColour swordColour
    ) {
        // The player ID is final, and update ignores a null flex ID, so both are checked before
        // anything is assigned.
        if (playerId == null || flexId == null) {
            throw new IllegalArgumentException("Remote Flex player and Flex ID cannot be null");
        }

        this.playerId = playerId;
        // Seeds every field through the same path as later updates, so the defaults, clamping and
        // active=true already hold after construction.
        update(
                flexId,
                inspectStyle,
                swordMaterial,
                swordColour,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                false,
                false,
                0.0f
        );
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public Identifier getFlexId() {
        return flexId;
    }

    public SwordInspectStyle getInspectStyle() {
        return inspectStyle;
    }

    public SwordFlexMaterial getSwordMaterial() {
        return swordMaterial;
    }

    public SwordFlexColour getSwordColour() {
        return swordColour;
    }

    public boolean isActive() {
        return active;
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public float getCalculatedSpinAngleDegrees() {
        return spinAngleDegrees;
    }

    public float getCalculatedSpinSpeedDegreesPerSecond() {
        return spinSpeedDegreesPerSecond;
    }

    public float getTntPreheatProgress() {
        return tntPreheatProgress;
    }

    public float getTntFuseProgress() {
        return tntFuseProgress;
    }

    public boolean isTntIgnited() {
        return tntIgnited;
    }

    public boolean isTntFlashing() {
        return tntFlashing;
    }

    public float getIceCrackProgress() {
        return iceCrackProgress;
    }

    /**
     * Maps progress 0..1 onto stages 0..9. For example, 0.34 gives floor(3.4)=3, 0.95 gives 9, and
     * 1.0 gives 10, which is capped to 9.
     */
    public int getIceCrackStage() {
        return Math.min(9, (int) Math.floor(iceCrackProgress * 10.0f));
    }

    public void update(
            Identifier flexId,
            SwordInspectStyle inspectStyle,
            SwordFlexMaterial swordMaterial,
            SwordFlexColour swordColour,
            float spinAngleDegrees,
            float spinSpeedDegreesPerSecond,
            float animationProgress,
            float tntPreheatProgress,
            float tntFuseProgress,
            boolean tntIgnited,
            boolean tntFlashing,
            float iceCrackProgress
    ) {
        // A null flex ID leaves the whole state untouched, including the timestamp, so such an
        // update does not keep the state alive.
        if (flexId == null) {
            return;
        }

        this.flexId = flexId;
        // Null enums fall back to AIR_FLIP, IRON and BLUE, so the getters for these three never
        // return null.
        this.inspectStyle = inspectStyle == null ? SwordInspectStyle.AIR_FLIP : inspectStyle;
        this.swordMaterial = swordMaterial == null ? SwordFlexMaterial.IRON : swordMaterial;
        this.swordColour = swordColour == null ? SwordFlexColour.BLUE : swordColour;

        // Spin angle and speed are stored as given. Only the progress values are clamped.
        this.spinAngleDegrees = spinAngleDegrees;
        this.spinSpeedDegreesPerSecond = spinSpeedDegreesPerSecond;
        this.animationProgress = clamp01(animationProgress);
        this.tntPreheatProgress = clamp01(tntPreheatProgress);
        this.tntFuseProgress = clamp01(tntFuseProgress);
        this.tntIgnited = tntIgnited;
        this.tntFlashing = tntFlashing;
        this.iceCrackProgress = clamp01(iceCrackProgress);

        // Any accepted update reactivates a state that stop had deactivated.
        this.active = true;
        this.lastUpdateNanos = System.nanoTime();
    }

    public void restart(
            Identifier flexId,
            SwordInspectStyle inspectStyle,
            SwordFlexMaterial swordMaterial,
            SwordFlexColour swordColour
    ) {
        update(
                flexId,
                inspectStyle,
                swordMaterial,
                swordColour,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                false,
                false,
                0.0f
        );
    }

    /**
     * Does not touch active, so it keeps a running state alive but cannot revive one that was
     * stopped.
     */
    public void updateAnimation(float spinAngleDegrees, float spinSpeedDegreesPerSecond) {
        this.spinAngleDegrees = spinAngleDegrees;
        this.spinSpeedDegreesPerSecond = spinSpeedDegreesPerSecond;
        this.lastUpdateNanos = System.nanoTime();
    }

    public boolean hasTimedOut() {
        // 2_000_000_000 ns is two seconds. Subtracting nanoTime values instead of comparing them
        // directly stays correct across wraparound. An inactive state never counts as timed out.
        return active && System.nanoTime() - lastUpdateNanos > 2_000_000_000L;
    }

    public boolean hasFinished() {
        return !active || hasTimedOut();
    }

    public void stop() {
        this.active = false;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
