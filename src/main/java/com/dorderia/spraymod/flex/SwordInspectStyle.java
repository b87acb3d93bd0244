/*
 * Inspect styles sent as ordinals. AIR_FLIP is the null fallback.
 */
package com.dorderia.spraymod.flex;

public enum SwordInspectStyle {
    AIR_FLIP,
    FINGER_ROLL
}
