/*
 * Four sword inspect variant names, declared as plain constants without behaviour.
 */
package com.dorderia.spraymod.flex;

public enum SwordInspectVariant {
    STANDARD,
    REVERSE,
    SIDE_TOSS,
    DOUBLE_ROLL
}
