/*
 * Writes two fully opaque PNGs into the spray folder before the mod starts, and checks that
 * startup creates a marker text file there and imports both as IMPORTED entries. Each imported
 * texture must be 128 by 128, with opaque pixels only inside its fitted rectangle. The test then
 * clicks the settings checkbox to turn the folder off, which empties the imports and clears slot
 * 1. A second click turns it back on and brings both back.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.LibraryCategory;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job C10: the custom spray folder, shown and hidden through the settings page. */
class CustomSprayFolderTest {
    @TempDir
    static Path game;

    @Test
    void folderSpraysShowAndHideWithTheSetting() throws Exception {
        // The files are written before TestGame.start so that the scan at startup finds them.
        Path folder = game.resolve("spraymod/sprays");
        opaquePng(folder.resolve("wall.png"), 64, 32);
        opaquePng(folder.resolve("yard.png"), 300, 300);
        Minecraft client = TestGame.start(game);
        assertTrue(Files.exists(folder.resolve("PUT_PNG_SPRAYS_HERE.txt")));
        // The test relies on the listing order: wall first, yard second.
        Identifier wall = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(0).id();
        Identifier yard = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(1).id();
        // Fitted inside 8 px of padding with the aspect kept, centred, transparent around.
        assertOpaqueOnlyIn(client.getTextureManager().image(wall), 8, 36, 112, 56);
        assertOpaqueOnlyIn(client.getTextureManager().image(yard), 8, 8, 112, 112);
        // Equipping an imported spray lets the test watch the slot clear and come back with the
        // setting.
        SprayLibrary.equipSpray(1, wall);

        // The checkbox sits at content y 499, below the page's fold: scrolled by its full 120.
        SprayLibraryScreen.open();
        LibraryUi.click(428, 24);
        LibraryUi.scroll(428, 300, -5);
        LibraryUi.click(295, 386);
        assertFalse(SpraySettings.isCustomSprayFolderEnabled());
        assertTrue(ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).isEmpty());
        // While the folder is off, the equipped spray in slot 1 reads as null.
        assertNull(SprayLibrary.getEquippedSpray(1));

        LibraryUi.click(295, 386);
        assertEquals(wall, ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(0).id());
        // After re-enabling, slot 1 holds wall again, so the loadout outlives the off period.
        assertEquals(wall, SprayLibrary.getEquippedSpray(1));
    }

    private static void opaquePng(Path file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The top byte 0xFF is the alpha, so every source pixel is fully opaque.
                image.setRGB(x, y, 0xFFFF8800);
            }
        }
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    private static void assertOpaqueOnlyIn(BufferedImage texture, int left, int top, int width, int height) {
        // Both sizes of source image must come out as 128 square textures.
        assertEquals(128, texture.getWidth());
        assertEquals(128, texture.getHeight());
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                boolean inside = x >= left && x < left + width && y >= top && y < top + height;
                // >>> 24 takes the alpha byte. The message names the pixel that fails.
                assertEquals(inside ? 0xFF : 0, texture.getRGB(x, y) >>> 24, x + "," + y);
            }
        }
    }
}
