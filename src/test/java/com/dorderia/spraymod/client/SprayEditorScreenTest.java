package com.dorderia.spraymod.client;

import static com.dorderia.spraymod.client.ScreenDriver.click;
import static com.dorderia.spraymod.client.ScreenDriver.key;
import static com.dorderia.spraymod.client.ScreenDriver.screen;
import static com.dorderia.spraymod.client.ScreenDriver.shown;
import static com.dorderia.spraymod.client.ScreenDriver.stroke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.dorderia.spraymod.TestGame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C13: the spray editor, opened from the library's EDITOR tab and checked in rendered frames.
 * The preview drops each channel's low three bits, so colours are compared in that form; a
 * transparent pixel shows the checkerboard.
 */
class SprayEditorScreenTest {
    private static final int WHITE = 0xFFF8F8F8;
    private static final int RED = 0xFFF85050;

    @TempDir
    static Path game;

    private static int pixel(int x, int y) {
        return shown(ScreenDriver.cx(x), ScreenDriver.cy(y));
    }

    /** A box outside the canvas (ACTIVE, swatch, picker preview), compared the same way. */
    private static int box(double x, double y) {
        return shown(x, y) & 0xFFF8F8F8;
    }

    private static boolean clear(int x, int y) {
        int colour = pixel(x, y);
        return colour == 0xFF666666 || colour == 0xFF999999;
    }

    @Test
    void editorDrawsPicksColoursImportsAndGoesBack() throws Exception {
        TestGame.start(game);
        Screen library = ScreenDriver.openEditor();
        assertInstanceOf(SprayEditorScreen.class, screen());

        // Brush "-" down to 1: B's pencil drags a one-pixel white line.
        click(5, 26, 230);
        key(GLFW_KEY_E, 0);
        key(GLFW_KEY_B, 0);
        stroke(10, 20, 30, 20);
        assertEquals(WHITE, pixel(20, 20));
        assertTrue(clear(20, 21));

        // "+" stops at 32: a dab reaches 16 pixels out, not 17; E's eraser takes it away.
        click(40, 104, 230);
        stroke(64, 64);
        assertEquals(WHITE, pixel(80, 64));
        assertTrue(clear(81, 64));
        key(GLFW_KEY_E, 0);
        stroke(64, 64);
        assertTrue(clear(80, 64));

        // The red swatch, then F fills the open area around the line.
        click(804, 78);
        key(GLFW_KEY_F, 0);
        stroke(100, 100);
        assertEquals(RED, pixel(0, 0));
        assertEquals(WHITE, pixel(20, 20));

        // I picks white off the line into the ACTIVE box.
        key(GLFW_KEY_I, 0);
        stroke(20, 20);
        assertEquals(WHITE, box(771, 185));

        // Ctrl+Z, Ctrl+Y, UNDO and REDO step over the fill; CLEAR empties the canvas.
        key(GLFW_KEY_Z, GLFW_MOD_CONTROL);
        assertTrue(clear(0, 0));
        key(GLFW_KEY_Y, GLFW_MOD_CONTROL);
        assertEquals(RED, pixel(0, 0));
        click(62, 267);
        assertTrue(clear(0, 0));
        click(62, 299);
        assertEquals(RED, pixel(0, 0));
        click(62, 331);
        assertTrue(clear(0, 0) && clear(20, 20));

        // Clicking the active (white) swatch opens the picker: hue bar at a third, top right of
        // the square is green; a typed HEX overrides it and DONE stores it in the swatch.
        click(754, 78);
        click(351, 326);
        click(450, 158);
        assertEquals(0xFF00F800, box(510, 200));
        click(510, 247);
        for (int i = 0; i < 7; i++) {
            key(GLFW_KEY_BACKSPACE, 0);
        }
        ScreenDriver.type("#3484F4");
        assertEquals(0xFF3080F0, box(510, 200));
        click(533, 335);
        assertEquals(0xFF3080F0, box(771, 185));
        assertEquals(0xFF3080F0, box(754, 78));

        // IMPORT stretches the chosen image over the canvas; P's pencil then draws on it.
        BufferedImage base = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 800; i++) {
            base.setRGB(i % 40, i / 40, 0xFF20C040);
        }
        Path file = game.resolve("base.png");
        ImageIO.write(base, "png", file.toFile());
        ScreenDriver.desktopPicks(file);
        click(794, 228);
        assertEquals(0xFF20C040, pixel(0, 0));
        assertEquals(0xFF20C040, pixel(127, 127));
        key(GLFW_KEY_E, 0);
        key(GLFW_KEY_P, 0);
        stroke(64, 64);
        assertEquals(0xFF3080F0, pixel(64, 64));

        // H shows the shortcuts panel over everything; Esc closes only the panel.
        key(GLFW_KEY_H, 0);
        assertEquals(0xFF20242A, shown(306, 150));
        key(GLFW_KEY_ESCAPE, 0);
        assertNotEquals(0xFF20242A, shown(306, 150));

        // Back to the same library: the SETTINGS tab, K and Esc.
        click(428, 24);
        assertSame(library, screen());
        for (int back : new int[] {GLFW_KEY_K, GLFW_KEY_ESCAPE}) {
            click(550, 24);
            assertInstanceOf(SprayEditorScreen.class, screen());
            key(back, 0);
            assertSame(library, screen());
        }
    }
}
