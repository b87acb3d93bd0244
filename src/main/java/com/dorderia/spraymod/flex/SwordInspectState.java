/*
 * Four named stages of a sword inspect, with no attached behaviour.
 */
package com.dorderia.spraymod.flex;

public enum SwordInspectState {
    IDLE,
    FLIP,
    SPIN,
    CATCH
}
