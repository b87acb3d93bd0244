package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C5: the cooldown under the crosshair, as a bar and/or seconds per the settings. */
class SprayCooldownHudTest {
    private static final int GREEN = 0xFF00CC66;
    private static final int WHITE = 0xFFFFFFFF;

    @TempDir
    static Path game;

    @Test
    void cooldownShowsUnderTheCrosshairPerSettings() throws Exception {
        Minecraft client = TestGame.start(game);
        ExampleHost.joinWorld(true);
        SprayPlacer.place(1);
        Thread.sleep(300);

        // The GUI is 854 x 482: the 70 x 6 bar starts at (392, 259) and fills from the left, the
        // seconds sit below it.
        BufferedImage frame = client.renderFrame();
        assertEquals(GREEN, frame.getRGB(392, 259));
        assertEquals(GREEN, frame.getRGB(392, 264));
        assertTrue(count(frame, WHITE, 266, 280) > 0);

        SpraySettings.toggleCooldownNumbers();
        frame = client.renderFrame();
        assertEquals(GREEN, frame.getRGB(392, 259));
        assertEquals(0, count(frame, WHITE, 0, 482));

        // The seconds alone take the bar's place.
        SpraySettings.toggleCooldownNumbers();
        SpraySettings.toggleCooldownBar();
        frame = client.renderFrame();
        assertEquals(0, count(frame, GREEN, 0, 482));
        assertTrue(count(frame, WHITE, 259, 267) > 0);

        SpraySettings.toggleCooldownDisplay();
        frame = client.renderFrame();
        assertEquals(0, count(frame, 0, 0, 482), "nothing drawn");
    }

    /** Pixels in rows from..to-1 equal to argb; with argb 0, the pixels that are not blank. */
    private static int count(BufferedImage frame, int argb, int from, int to) {
        int count = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int pixel = frame.getRGB(x, y);
                count += argb == 0 ? (pixel >>> 24 != 0 ? 1 : 0) : (pixel == argb ? 1 : 0);
            }
        }
        return count;
    }
}
