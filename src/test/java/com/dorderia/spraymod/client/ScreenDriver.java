package com.dorderia.spraymod.client;

import com.dorderia.spraymod.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.system.JNI;
import org.lwjgl.system.Library;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Drives the open screen through its own handlers, at points of the virtual 856x482 layout
 * converted to GUI coordinates with UiScale as the screens do.
 */
final class ScreenDriver {
    private ScreenDriver() {
    }

    static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    /** K opens the library; its EDITOR tab opens the editor. Returns the library. */
    static Screen openEditor() {
        TestGame.tap(ExampleHost.key("key.spraymod.open_library"));
        Screen library = screen();
        click(550, 24);
        return library;
    }

    /**
     * IMPORT opens TinyFileDialogs, which runs zenity when DISPLAY is set. Headless there is none,
     * so a zenity on this process's PATH answers with the chosen file.
     */
    static void desktopPicks(Path file) throws Exception {
        Path zenity = Files.writeString(file.resolveSibling("zenity"), "#!/bin/sh\necho '" + file + "'\n");
        zenity.toFile().setExecutable(true);
        long setenv = Library.loadNative(ScreenDriver.class, "org.lwjgl", "libc.so.6").getFunctionAddress("setenv");
        String[][] variables = {{"PATH", file.getParent() + ":" + System.getenv("PATH")}, {"DISPLAY", ":0"}};
        try (MemoryStack stack = MemoryStack.stackPush()) {
            for (String[] variable : variables) {
                JNI.invokePPI(MemoryUtil.memAddress(stack.UTF8(variable[0])), MemoryUtil.memAddress(stack.UTF8(variable[1])), 1, setenv);
            }
        }
    }

    static MouseButtonEvent at(double x, double y) {
        Screen screen = screen();
        float scale = UiScale.compute(screen.width, screen.height);
        return new MouseButtonEvent(UiScale.originX(screen.width, scale) + x * scale,
                UiScale.originY(screen.height, scale) + y * scale, 0);
    }

    static void click(double x, double y) {
        screen().mouseClicked(at(x, y), false);
    }

    static void click(int times, double x, double y) {
        for (int i = 0; i < times; i++) {
            click(x, y);
        }
    }

    static void key(int key, int modifiers) {
        screen().keyPressed(new KeyEvent(key, 0, modifiers));
    }

    static void type(String text) {
        text.chars().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
    }

    /** Presses on the first canvas pixel (x, y pairs), drags through the others and releases. */
    static void stroke(int... xy) {
        screen().mouseClicked(at(cx(xy[0]), cy(xy[1])), false);
        for (int i = 2; i < xy.length; i += 2) {
            screen().mouseDragged(at(cx(xy[i]), cy(xy[i + 1])), 0, 0);
        }
        screen().mouseReleased(at(0, 0));
    }

    // The editor shows the 128x128 canvas at virtual (236, 49), 3 units a pixel; these are centres.
    static double cx(int x) {
        return 237.5 + 3 * x;
    }

    static double cy(int y) {
        return 50.5 + 3 * y;
    }

    /** The colour a freshly rendered frame shows at the virtual point. */
    static int shown(double x, double y) {
        MouseButtonEvent point = at(x, y);
        return Minecraft.getInstance().renderFrame().getRGB((int) point.x(), (int) point.y());
    }
}
