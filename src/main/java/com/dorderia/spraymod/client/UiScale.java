package com.dorderia.spraymod.client;

/**
 * Fits the virtual 856x482 screen layout into the real screen size. The scale keeps the aspect
 * ratio, and the origin centres the scaled area, leaving bars on the longer side.
 */
public final class UiScale {
    private static final float VIRTUAL_WIDTH = 856.0F;
    private static final float VIRTUAL_HEIGHT = 482.0F;

    private UiScale() {
    }

    /**
     * Example: a 1712x1200 screen gives min(2.0, 2.49) = 2.
     */
    public static float compute(int width, int height) {
        return Math.min(width / VIRTUAL_WIDTH, height / VIRTUAL_HEIGHT);
    }

    public static float originX(int width, float scale) {
        return (width - VIRTUAL_WIDTH * scale) / 2.0F;
    }

    public static float originY(int height, float scale) {
        return (height - VIRTUAL_HEIGHT * scale) / 2.0F;
    }
}
