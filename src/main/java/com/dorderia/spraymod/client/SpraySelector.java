package com.dorderia.spraymod.client;

/**
 * Picks the wheel slot the mouse points at from the window's centre, matching the wheel layout:
 * 1 top, 2 right, 3 bottom, 4 left.
 */
public final class SpraySelector {

    private SpraySelector() {
    }

    public static int getSpray(double mouseX, double mouseY, int windowWidth, int windowHeight) {
        double dx = mouseX - windowWidth / 2.0D;
        double dy = mouseY - windowHeight / 2.0D;

        // Screen y grows downward, so a negative dy points at the top slot. The larger offset
        // decides, and an exact diagonal goes to the top or bottom slot.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 2 : 4;
        }

        return dy < 0 ? 1 : 3;
    }
}
