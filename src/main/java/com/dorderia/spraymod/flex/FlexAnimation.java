/*
 * Builds the first-person pose for the active flex from FlexManager's timing, inspect pulse and
 * spin angle, or a hidden pose when nothing is active.
 */
package com.dorderia.spraymod.flex;

public final class FlexAnimation {
    private static final float EQUIP_DURATION = 0.34F;

    private FlexAnimation() {
    }

    public static FirstPersonPose getFirstPersonPose(boolean leftHanded) {
        if (!FlexManager.isActive()) {
            return FirstPersonPose.hidden();
        }

        // Side is -1 for the left hand and 1 otherwise, so offsets can be mirrored by multiplying.
        float side = leftHanded ? -1.0F : 1.0F;
        // The equip value eases from 0 to 1 over the first 0.34 s. At 0.085 s progress is 0.25 and
        // the eased value is 0.25²·(3−0.5) ≈ 0.156.
        float equipProgress = clamp01(FlexManager.getActiveTimeSeconds() / EQUIP_DURATION);
        float smoothEquip = smoothStep(equipProgress);
        float pulse = FlexManager.getInspectPulse();
        float spin = FlexManager.getSpinAngleDegrees();

        return new FirstPersonPose(side, smoothEquip, pulse, spin, true);
    }

    private static float smoothStep(float progress) {
        float value = clamp01(progress);
        return value * value * (3.0F - 2.0F * value);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public record FirstPersonPose(
        float side,
        float equipProgress,
        float inspectPulse,
        float spinDegrees,
        boolean visible
    ) {
        public static FirstPersonPose hidden() {
            return new FirstPersonPose(1.0F, 0.0F, 0.0F, 0.0F, false);
        }
    }
}
