/*
 * Selects which animation path FlexManager runs for a flex.
 */
package com.dorderia.spraymod.flex;

public enum FlexAnimationType {
    BLOCK_SPIN,
    SWORD_INSPECT
}
