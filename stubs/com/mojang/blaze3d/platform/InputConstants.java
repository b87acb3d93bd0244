// Stand-in for the game's input constants: GLFW key codes.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_K = GLFW.GLFW_KEY_K;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }
}
