/*
 * Holds the single active flex and all of its animation state in static fields, and advances that
 * state from elapsed wall-clock time. activate resets everything for a registered id and close
 * clears it. Between the two, tick and most getters call updateAnimation, which measures the time
 * since the previous call and advances either the sword inspect or the block spin with its TNT and
 * ice simulations. Clicks arrive through triggerInspect. One-shot events for sounds, ignition,
 * explosion, cracking and shattering are raised as pending flags or counters, which callers drain
 * through the consume methods.
 */
package com.dorderia.spraymod.flex;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.TntFlex;

import net.minecraft.resources.Identifier;

public final class FlexManager {
    /**
     * Degrees per second added to the spin speed by each non-sword inspect click.
     */
    private static final float SPIN_BOOST = 360.0F;
    /**
     * Exponential decay rate per second. After 1 s a speed keeps e^-1.45 ≈ 0.235 of its value, so
     * 360 deg/s falls to about 84.5.
     */
    private static final float SPIN_DECAY = 1.45F;

    private static final float SWORD_INSPECT_DURATION_SECONDS = 2.38F;
    private static final float SWORD_INSPECT_TOTAL_ROTATION_DEGREES = 110.0F;

    /**
     * Rotation that must build up to queue one sound pulse. The queue is capped at 3 for grass and
     * 2 for swoosh.
     */
    private static final float GRASS_SOUND_DEGREES_PER_PULSE = 72.0F;
    private static final float SWOOSH_SOUND_DEGREES_PER_PULSE = 180.0F;

    /**
     * Below these speeds the matching accumulator and queue are cleared, and the consume calls
     * return false.
     */
    private static final float MIN_GRASS_SOUND_SPIN_SPEED = 35.0F;
    private static final float MIN_SWOOSH_SOUND_SPIN_SPEED = 140.0F;

    /**
     * Seconds of clicking needed to ignite, seconds of further clicking on the fuse, and the gap
     * after a click that still counts as clicking.
     */
    private static final float TNT_OVERCHARGE_SECONDS = 6.0F;
    private static final float TNT_FUSE_SECONDS = 3.0F;
    private static final float TNT_CLICK_GRACE_SECONDS = 0.6F;

    /**
     * Spin speeds in deg/s. Above the first, the ice takes damage, and the damage rate rises
     * linearly to its maximum at the second.
     */
    private static final float ICE_CRACK_START_SPEED = 900.0F;
    private static final float ICE_FULL_STRESS_SPEED = 3000.0F;

    private static final float ICE_MIN_DAMAGE_PER_SECOND = 0.075F;
    private static final float ICE_MAX_DAMAGE_PER_SECOND = 0.380F;
    /**
     * Crack progress lost per second while the speed is at or below the crack start speed.
     */
    private static final float ICE_HEAL_PER_SECOND = 0.160F;

    private static Identifier activeFlexId = null;

    /**
     * activatedAtNanos drives the equip timer. lastAnimationUpdateNanos is the base for the next
     * update's delta.
     */
    private static long activatedAtNanos = 0L;
    private static long lastAnimationUpdateNanos = 0L;

    private static float spinAngleDegrees = 0.0F;
    private static float spinSpeedDegreesPerSecond = 0.0F;
    /**
     * A 0..1 value set by clicks and drained at 2.4 per second in updateAnimation.
     */
    private static float inspectPulse = 0.0F;

    private static float grassSoundAngleAccumulator = 0.0F;
    private static float swooshSoundAngleAccumulator = 0.0F;

    private static int pendingGrassSoundPulses = 0;
    private static int pendingSwooshSoundPulses = 0;

    private static boolean swordAnimationRunning = false;
    private static float swordAnimationTimeSeconds = 0.0F;
    private static SwordInspectStyle swordInspectStyle = SwordInspectStyle.AIR_FLIP;
    private static int swordInspectCount = 0;

    private static float tntPreheatSeconds = 0.0F;
    private static float tntFuseSeconds = 0.0F;
    /**
     * 999 means no recent click, far beyond the 0.6 s grace window, so a fresh TNT flex starts as
     * not clicking.
     */
    private static float tntSecondsSinceClick = 999.0F;
    private static boolean tntIgnited = false;
    /**
     * Set by the simulation and cleared only through the matching consume method.
     */
    private static boolean pendingTntIgnitePulse = false;
    private static boolean pendingTntExplosionPulse = false;

    private static float iceCrackProgress = 0.0F;
    /**
     * Last seen crack stage, from 0 to 9, used to raise a crack pulse only when the stage rises.
     */
    private static int previousIceCrackStage = 0;
    private static boolean pendingIceCrackPulse = false;
    private static boolean pendingIceShatterPulse = false;

    private FlexManager() {
    }

    /**
     * An unknown id, including any id looked up before FlexLibrary is loaded, leaves the current
     * state untouched. A known id restarts every timer and simulation, even if it is already
     * active.
     */
    public static void activate(Identifier flexId) {
        ExpressionEntry flex = FlexLibrary.getById(flexId);

        if (flex == null) {
            return;
        }

        // Stores the entry's own id rather than the argument.
        activeFlexId = flex.id();

        long now = System.nanoTime();

        activatedAtNanos = now;
        lastAnimationUpdateNanos = now;

        spinAngleDegrees = 0.0F;
        spinSpeedDegreesPerSecond = 0.0F;
        inspectPulse = 0.0F;

        grassSoundAngleAccumulator = 0.0F;
        swooshSoundAngleAccumulator = 0.0F;

        pendingGrassSoundPulses = 0;
        pendingSwooshSoundPulses = 0;

        swordAnimationRunning = false;
        swordAnimationTimeSeconds = 0.0F;
        swordInspectStyle = SwordInspectStyle.AIR_FLIP;
        swordInspectCount = 0;

        resetTntState();
        resetIceState();
    }

    public static void activateGrassBlock() {
        activate(GrassBlockFlex.ID);
    }

    public static boolean isTntActive() {
        return TntFlex.ID.equals(activeFlexId);
    }

    public static boolean isTntIgnited() {
        return isTntActive() && tntIgnited;
    }

    public static float getTntPreheatProgress() {
        return clamp01(tntPreheatSeconds / TNT_OVERCHARGE_SECONDS);
    }

    public static float getTntFuseProgress() {
        return clamp01(tntFuseSeconds / TNT_FUSE_SECONDS);
    }

    /**
     * The flash rate goes from 2 to 12 per second as the fuse burns, and each flash has two
     * half-phases, with the light on when the phase index is even. At 1.5 s of fuse, progress is
     * 0.5, giving 7 flashes/s and phase int(1.5·7·2) = 21, so the TNT is off at that moment.
     */
    public static boolean isTntFlashing() {
        if (!isTntIgnited()) {
            return false;
        }

        float progress = getTntFuseProgress();
        float flashesPerSecond = 2.0F + progress * 10.0F;
        int phase = (int) (tntFuseSeconds * flashesPerSecond * 2.0F);

        return (phase & 1) == 0;
    }

    /**
     * Returns true once for each raised ignite event and clears it. The other consume methods for
     * flags follow the same read-and-clear pattern.
     */
    public static boolean consumeTntIgnitePulse() {
        if (!pendingTntIgnitePulse) {
            return false;
        }

        pendingTntIgnitePulse = false;
        return true;
    }

    /**
     * Neither close nor activate clears this flag, so an explosion raised as the flex ends can
     * still be read.
     */
    public static boolean consumeTntExplosionPulse() {
        if (!pendingTntExplosionPulse) {
            return false;
        }

        pendingTntExplosionPulse = false;
        return true;
    }

    public static boolean isIceActive() {
        return IceBlockFlex.ID.equals(activeFlexId);
    }

    public static float getIceCrackProgress() {
        return clamp01(iceCrackProgress);
    }

    /**
     * Ten stages come from progress. 0.95 gives stage 9, and full progress is capped at 9 rather
     * than 10.
     */
    public static int getIceCrackStage() {
        return Math.min(9, (int) Math.floor(getIceCrackProgress() * 10.0F));
    }

    public static boolean consumeIceCrackPulse() {
        if (!pendingIceCrackPulse) {
            return false;
        }

        pendingIceCrackPulse = false;
        return true;
    }

    /**
     * Like the explosion flag, this one survives the end of the flex and any reset.
     */
    public static boolean consumeIceShatterPulse() {
        if (!pendingIceShatterPulse) {
            return false;
        }

        pendingIceShatterPulse = false;
        return true;
    }

    /**
     * Advances the simulation. Otherwise state moves only when one of the updating getters is
     * called.
     */
    public static void tick() {
        updateAnimation();
    }

    /**
     * Clears everything activate sets, plus the active id. The explosion and shatter flags are
     * left as they are.
     */
    public static void close() {
        activeFlexId = null;

        activatedAtNanos = 0L;
        lastAnimationUpdateNanos = 0L;

        spinAngleDegrees = 0.0F;
        spinSpeedDegreesPerSecond = 0.0F;
        inspectPulse = 0.0F;

        grassSoundAngleAccumulator = 0.0F;
        swooshSoundAngleAccumulator = 0.0F;

        pendingGrassSoundPulses = 0;
        pendingSwooshSoundPulses = 0;

        swordAnimationRunning = false;
        swordAnimationTimeSeconds = 0.0F;
        swordInspectStyle = SwordInspectStyle.AIR_FLIP;
        swordInspectCount = 0;

        resetTntState();
        resetIceState();
    }

    public static boolean isActive() {
        return activeFlexId != null;
    }

    public static boolean isActive(Identifier flexId) {
        return flexId != null && flexId.equals(activeFlexId);
    }

    public static Identifier getActiveFlexId() {
        return activeFlexId;
    }

    public static ExpressionEntry getActiveFlex() {
        return activeFlexId == null ? null : FlexLibrary.getById(activeFlexId);
    }

    /**
     * With no active flex the library's fallback makes this BLOCK_SPIN, so isBlockSpinActive is
     * true even when idle.
     */
    public static FlexAnimationType getActiveAnimationType() {
        return FlexLibrary.getAnimationType(activeFlexId);
    }

    public static boolean isSwordActive() {
        return getActiveAnimationType() == FlexAnimationType.SWORD_INSPECT;
    }

    public static boolean isBlockSpinActive() {
        return getActiveAnimationType() == FlexAnimationType.BLOCK_SPIN;
    }

    /**
     * Wall-clock seconds since activate, not limited by the capped animation deltas.
     */
    public static float getActiveTimeSeconds() {
        if (!isActive()) {
            return 0.0F;
        }

        return (System.nanoTime() - activatedAtNanos) / 1_000_000_000.0F;
    }

    /**
     * Brings the simulation up to now before applying the click, so the old speed and state
     * account for the elapsed time. For a sword, each click restarts the inspect from angle 0 at a
     * constant 110/2.38 ≈ 46.2 deg/s and sets the pulse to 1. Otherwise each click adds 360 deg/s,
     * resets the TNT click timer and raises the pulse by 0.2, up to 1.
     */
    public static void triggerInspect() {
        if (!isActive()) {
            return;
        }

        updateAnimation();

        if (isSwordActive()) {
            swordInspectCount++;
            swordInspectStyle = SwordInspectStyle.AIR_FLIP;
            swordAnimationRunning = true;
            swordAnimationTimeSeconds = 0.0F;
            spinAngleDegrees = 0.0F;
            spinSpeedDegreesPerSecond = getSwordTotalRotationDegrees() / getSwordAnimationDurationSeconds();
            clearSoundPulses();
            inspectPulse = 1.0F;
            return;
        }

        spinSpeedDegreesPerSecond += SPIN_BOOST;
        if (isTntActive()) {
            tntSecondsSinceClick = 0.0F;
        }
        inspectPulse = Math.min(1.0F, inspectPulse + 0.2F);
    }

    public static SwordInspectStyle getSwordInspectStyle() {
        return swordInspectStyle;
    }

    /**
     * Splits the run by overall progress: FLIP below 0.24, SPIN below 0.76, otherwise CATCH. At
     * progress 0.5 the state is SPIN.
     */
    public static SwordInspectState getSwordInspectState() {
        updateAnimation();

        if (!swordAnimationRunning) {
            return SwordInspectState.IDLE;
        }

        float progress = getSwordAnimationProgress();

        if (progress < 0.24F) {
            return SwordInspectState.FLIP;
        }

        if (progress < 0.76F) {
            return SwordInspectState.SPIN;
        }

        return SwordInspectState.CATCH;
    }

    public static SwordInspectVariant getSwordInspectVariant() {
        return SwordInspectVariant.STANDARD;
    }

    public static float getSwordAnimationProgress() {
        updateAnimation();
        return clamp01(swordAnimationTimeSeconds / getSwordAnimationDurationSeconds());
    }

    /**
     * Rescales overall progress into the current phase. SPIN spans 0.52 of the run, so progress
     * 0.5 gives (0.5−0.24)/0.52 = 0.5. State and progress are read in separate updates, so the
     * result is clamped in case time crossed a boundary between the two reads.
     */
    public static float getSwordStateProgress() {
        SwordInspectState state = getSwordInspectState();
        float progress = getSwordAnimationProgress();

        return switch (state) {
            case FLIP -> clamp01(progress / 0.24F);
            case SPIN -> clamp01((progress - 0.24F) / 0.52F);
            case CATCH -> clamp01((progress - 0.76F) / 0.24F);
            case IDLE -> 0.0F;
        };
    }

    public static float getSwordCatchProgress() {
        if (getSwordInspectState() != SwordInspectState.CATCH) {
            return 0.0F;
        }

        return smoothStep(getSwordStateProgress());
    }

    /**
     * Rises and then fades within CATCH and is 0 at both ends. At phase progress 0.5 it is
     * sin(π/2)·0.5·0.26 = 0.13.
     */
    public static float getSwordCatchRecoil() {
        if (getSwordInspectState() != SwordInspectState.CATCH) {
            return 0.0F;
        }

        float progress = getSwordStateProgress();
        return (float) Math.sin(progress * Math.PI) * (1.0F - progress) * 0.26F;
    }

    public static float getSwordReachProgress() {
        if (getSwordInspectState() != SwordInspectState.CATCH) {
            return 0.0F;
        }

        return smoothStep(getSwordStateProgress());
    }

    /**
     * Eases in through FLIP, holds at 1 during SPIN and eases back out through CATCH.
     */
    public static float getSwordMotionBlend() {
        return switch (getSwordInspectState()) {
            case IDLE -> 0.0F;
            case FLIP -> smoothStep(getSwordStateProgress());
            case SPIN -> 1.0F;
            case CATCH -> 1.0F - smoothStep(getSwordStateProgress());
        };
    }

    public static float getSpinAngleDegrees() {
        updateAnimation();
        return spinAngleDegrees;
    }

    public static float getSpinSpeedDegreesPerSecond() {
        updateAnimation();
        return spinSpeedDegreesPerSecond;
    }

    public static float getInspectPulse() {
        updateAnimation();
        return inspectPulse;
    }

    /**
     * Each true result spends one queued pulse. Nothing is given for a sword flex or below 35
     * deg/s, even if pulses are still queued.
     */
    public static boolean consumeGrassSoundPulse() {
        updateAnimation();

        if (isSwordActive() || pendingGrassSoundPulses <= 0 || Math.abs(spinSpeedDegreesPerSecond) < MIN_GRASS_SOUND_SPIN_SPEED) {
            return false;
        }

        pendingGrassSoundPulses--;
        return true;
    }

    public static boolean consumeSwooshSoundPulse() {
        updateAnimation();

        if (pendingSwooshSoundPulses <= 0 || Math.abs(spinSpeedDegreesPerSecond) < MIN_SWOOSH_SOUND_SPIN_SPEED) {
            return false;
        }

        pendingSwooshSoundPulses--;
        return true;
    }

    /**
     * Pitch and volume rise with speed through getNormalisedSpinSpeed. At 1800 deg/s the
     * normalised value is 0.5, so the grass pitch is 0.78+0.26 = 1.04.
     */
    public static float getGrassSoundPitch() {
        return 0.78F + getNormalisedSpinSpeed() * 0.52F;
    }

    public static float getGrassSoundVolume() {
        return 0.08F + getNormalisedSpinSpeed() * 0.10F;
    }

    public static float getSwooshSoundPitch() {
        return 0.85F + getNormalisedSpinSpeed() * 0.55F;
    }

    public static float getSwooshSoundVolume() {
        return 0.07F + getNormalisedSpinSpeed() * 0.10F;
    }

    /**
     * Maps speed into 0..1 as speed/(speed+1800), approaching 1 without reaching it.
     */
    private static float getNormalisedSpinSpeed() {
        updateAnimation();

        float speed = Math.abs(spinSpeedDegreesPerSecond);
        return speed / (speed + 1_800.0F);
    }

    private static float getSwordAnimationDurationSeconds() {
        return SWORD_INSPECT_DURATION_SECONDS;
    }

    private static float getSwordTotalRotationDegrees() {
        return SWORD_INSPECT_TOTAL_ROTATION_DEGREES;
    }

    /**
     * The delta is measured from the previous update of any kind and capped at 0.033 s, so a
     * half-second stall advances the simulation by only 0.033 s. A zero or negative stored stamp
     * only records the time and returns.
     */
    private static void updateAnimation() {
        if (!isActive()) {
            return;
        }

        long now = System.nanoTime();

        if (lastAnimationUpdateNanos <= 0L) {
            lastAnimationUpdateNanos = now;
            return;
        }

        float deltaSeconds = (now - lastAnimationUpdateNanos) / 1_000_000_000.0F;
        lastAnimationUpdateNanos = now;
        deltaSeconds = Math.min(deltaSeconds, 0.033F);

        // The animation type is looked up on each update, so this follows the active id whenever
        // it changes.
        if (isSwordActive()) {
            updateSwordAnimation(deltaSeconds);
        } else {
            updateBlockSpinAnimation(deltaSeconds);
        }

        // The pulse decays after either branch. From 1 it reaches 0 in about 0.42 s.
        inspectPulse = Math.max(0.0F, inspectPulse - deltaSeconds * 2.4F);
    }

    /**
     * When no inspect is running, the angle and speed are forced to 0 on every update. While one
     * runs, the angle is set directly from elapsed time rather than integrated, and the real
     * change since the last update feeds the swoosh accumulator.
     */
    private static void updateSwordAnimation(float deltaSeconds) {
        if (!swordAnimationRunning) {
            spinAngleDegrees = 0.0F;
            spinSpeedDegreesPerSecond = 0.0F;
            clearSoundPulses();
            return;
        }

        float previousAngle = spinAngleDegrees;

        swordAnimationTimeSeconds += deltaSeconds;

        float progress = clamp01(swordAnimationTimeSeconds / getSwordAnimationDurationSeconds());

        spinAngleDegrees = getSwordTotalRotationDegrees() * progress;

        float actualRotationThisUpdate = spinAngleDegrees - previousAngle;

        updateSwooshSoundPulses(actualRotationThisUpdate);

        // On completion all sword state returns to idle within the same update.
        if (progress >= 1.0F) {
            swordAnimationRunning = false;
            swordAnimationTimeSeconds = 0.0F;
            spinAngleDegrees = 0.0F;
            spinSpeedDegreesPerSecond = 0.0F;
            clearSoundPulses();
        }
    }

    /**
     * Integrates speed into an angle wrapped to 0..360, feeds both sound accumulators with this
     * update's rotation, then applies decay. One 360 deg/s click decays below the 0.25 stop
     * threshold after about ln(1440)/1.45 ≈ 5 s.
     */
    private static void updateBlockSpinAnimation(float deltaSeconds) {
        float rotationThisUpdate = spinSpeedDegreesPerSecond * deltaSeconds;

        spinAngleDegrees = wrapDegrees(spinAngleDegrees + rotationThisUpdate);

        updateGrassSoundPulses(rotationThisUpdate);
        updateSwooshSoundPulses(rotationThisUpdate);

        spinSpeedDegreesPerSecond *= (float) Math.exp(-SPIN_DECAY * deltaSeconds);

        // TNT and ice run only on the block-spin path, after decay, so ice reads this update's
        // reduced speed.
        if (isTntActive()) {
            updateTntState(deltaSeconds);
        }

        if (isIceActive()) {
            updateIceState(deltaSeconds);
        }

        // Snaps tiny speeds to zero so the exponential decay ends, and drops any queued sounds.
        if (Math.abs(spinSpeedDegreesPerSecond) < 0.25F) {
            spinSpeedDegreesPerSecond = 0.0F;
            clearSoundPulses();
        }
    }

    /**
     * Before ignition, clicking within the grace window adds preheat time, and a pause drains it
     * 2.5 times as fast; reaching 6 s ignites. After ignition only continued clicking burns the
     * fuse, and a pause longer than 0.6 s cancels ignition along with all preheat. A full 3 s fuse
     * raises the explosion pulse and ends the flex.
     */
    private static void updateTntState(float deltaSeconds) {
        tntSecondsSinceClick += deltaSeconds;

        boolean playerStillClicking = tntSecondsSinceClick <= TNT_CLICK_GRACE_SECONDS;

        if (!tntIgnited) {
            if (playerStillClicking) {
                tntPreheatSeconds += deltaSeconds;
            } else {
                tntPreheatSeconds = Math.max(0.0F, tntPreheatSeconds - deltaSeconds * 2.5F);
            }

            if (tntPreheatSeconds >= TNT_OVERCHARGE_SECONDS) {
                tntIgnited = true;
                tntFuseSeconds = 0.0F;
                pendingTntIgnitePulse = true;
            }

            return;
        }

        if (playerStillClicking) {
            tntFuseSeconds += deltaSeconds;

            if (tntFuseSeconds >= TNT_FUSE_SECONDS) {
                pendingTntExplosionPulse = true;

                // Clearing the id deactivates the flex mid-update. The spin method then sees zero
                // speed and clears the sound queues.
                activeFlexId = null;

                spinAngleDegrees = 0.0F;
                spinSpeedDegreesPerSecond = 0.0F;

                tntPreheatSeconds = 0.0F;
                tntFuseSeconds = 0.0F;
                tntSecondsSinceClick = 999.0F;
                tntIgnited = false;
                pendingTntIgnitePulse = false;
            }

            return;
        }

        cancelTntFuse();
    }

    private static void cancelTntFuse() {
        tntIgnited = false;
        tntPreheatSeconds = 0.0F;
        tntFuseSeconds = 0.0F;
        tntSecondsSinceClick = 999.0F;
        pendingTntIgnitePulse = false;
    }

    private static void resetTntState() {
        tntPreheatSeconds = 0.0F;
        tntFuseSeconds = 0.0F;
        tntSecondsSinceClick = 999.0F;
        tntIgnited = false;
        pendingTntIgnitePulse = false;
    }

    /**
     * Damage grows linearly with speed between 900 and 3000 deg/s. At 1950 deg/s stress is 0.5 and
     * damage is 0.075+0.305·0.5 ≈ 0.228 per second, so full progress takes about 4.4 s. At or
     * below 900 deg/s progress heals at 0.16 per second.
     */
    private static void updateIceState(float deltaSeconds) {
        float speed = Math.abs(spinSpeedDegreesPerSecond);

        if (speed > ICE_CRACK_START_SPEED) {
            float stress = clamp01((speed - ICE_CRACK_START_SPEED) / (ICE_FULL_STRESS_SPEED - ICE_CRACK_START_SPEED));
            float damagePerSecond = ICE_MIN_DAMAGE_PER_SECOND
                + (ICE_MAX_DAMAGE_PER_SECOND - ICE_MIN_DAMAGE_PER_SECOND) * stress;

            iceCrackProgress += damagePerSecond * deltaSeconds;
        } else {
            iceCrackProgress -= ICE_HEAL_PER_SECOND * deltaSeconds;
        }

        iceCrackProgress = clamp01(iceCrackProgress);

        int stage = getIceCrackStage();

        // A pulse is raised only when the stage rises, so healing back down is silent, and a jump
        // of several stages gives just one pulse.
        if (stage > previousIceCrackStage) {
            pendingIceCrackPulse = true;
        }

        previousIceCrackStage = stage;

        // Full cracking raises the shatter pulse and ends the flex the same way the TNT explosion
        // does.
        if (iceCrackProgress >= 1.0F) {
            pendingIceShatterPulse = true;
            activeFlexId = null;

            spinAngleDegrees = 0.0F;
            spinSpeedDegreesPerSecond = 0.0F;

            iceCrackProgress = 0.0F;
            previousIceCrackStage = 0;
        }
    }

    /**
     * A pending shatter flag is left set.
     */
    private static void resetIceState() {
        iceCrackProgress = 0.0F;
        previousIceCrackStage = 0;
        pendingIceCrackPulse = false;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float smoothStep(float value) {
        float clamped = clamp01(value);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Java's % keeps the sign of the dividend, so −30 stays −30 and is then shifted to 330.
     */
    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        return wrapped < 0.0F ? wrapped + 360.0F : wrapped;
    }

    /**
     * Counts absolute rotation, so either spin direction queues pulses. A fast update can cross
     * several 72-degree steps, but the queue stops at 3.
     */
    private static void updateGrassSoundPulses(float rotationThisUpdate) {
        if (Math.abs(spinSpeedDegreesPerSecond) < MIN_GRASS_SOUND_SPIN_SPEED) {
            grassSoundAngleAccumulator = 0.0F;
            pendingGrassSoundPulses = 0;
            return;
        }

        grassSoundAngleAccumulator += Math.abs(rotationThisUpdate);

        while (grassSoundAngleAccumulator >= GRASS_SOUND_DEGREES_PER_PULSE) {
            grassSoundAngleAccumulator -= GRASS_SOUND_DEGREES_PER_PULSE;
            pendingGrassSoundPulses = Math.min(3, pendingGrassSoundPulses + 1);
        }
    }

    /**
     * Uses the same scheme with 180-degree steps, a 140 deg/s floor and a cap of 2.
     */
    private static void updateSwooshSoundPulses(float rotationThisUpdate) {
        if (Math.abs(spinSpeedDegreesPerSecond) < MIN_SWOOSH_SOUND_SPIN_SPEED) {
            swooshSoundAngleAccumulator = 0.0F;
            pendingSwooshSoundPulses = 0;
            return;
        }

        swooshSoundAngleAccumulator += Math.abs(rotationThisUpdate);

        while (swooshSoundAngleAccumulator >= SWOOSH_SOUND_DEGREES_PER_PULSE) {
            swooshSoundAngleAccumulator -= SWOOSH_SOUND_DEGREES_PER_PULSE;
            pendingSwooshSoundPulses = Math.min(2, pendingSwooshSoundPulses + 1);
        }
    }

    private static void clearSoundPulses() {
        grassSoundAngleAccumulator = 0.0F;
        swooshSoundAngleAccumulator = 0.0F;

        pendingGrassSoundPulses = 0;
        pendingSwooshSoundPulses = 0;
    }
}
