/*
 * Works against one game started for the class, writing files into the spray folder that
 * CustomSprayLoader reports and driving the library screen through LibraryUi. The import test
 * feeds a file to the IMPORT button through ScreenDriver.desktopPicks and reads back the message,
 * the written PNG and the IMPORTED list. The delete test selects a card and removes it. The
 * converter test calls ImageImportConverter directly and checks where the trimmed content lands in
 * the 128x128 output.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.LibraryCategory;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs C8 (import) and C9 (delete), and the converter's rules.
 */
class SprayImportTest {
    @TempDir
    static Path game;
    /**
     * A second temporary folder, separate from the game, holds source images outside the spray
     * folder.
     */
    @TempDir
    static Path pictures;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(game);
    }

    @Test
    void importedImageBecomesASprayUnderAFreeName() throws Exception {
        Path folder = CustomSprayLoader.getSprayFolder();
        LibraryUi.png(folder.resolve("my_cat.png"), 8, 8);
        // Switches the custom folder off from its default of on, so that the import can be seen
        // turning it back on.
        SpraySettings.toggleCustomSprayFolder();
        SprayLibraryScreen.open();

        // IMPORT: the chosen file becomes a 128x128 PNG under a free name, and the folder is on.
        ScreenDriver.desktopPicks(LibraryUi.png(pictures.resolve("My Cat.png"), 300, 150));
        LibraryUi.click(697, 24);
        // "My Cat.png" becomes my_cat, which is taken by my_cat.png, so the next free name is
        // my_cat_2.png.
        assertEquals("Imported my_cat_2.png", LibraryUi.message());
        assertTrue(SpraySettings.isCustomSprayFolderEnabled());
        BufferedImage spray = ImageIO.read(folder.resolve("my_cat_2.png").toFile());
        assertEquals(128, spray.getWidth());
        assertEquals(128, spray.getHeight());
        List<ExpressionEntry> imported = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED);
        assertEquals(List.of("My Cat", "My Cat 2"), imported.stream().map(ExpressionEntry::displayName).toList());

        // The extension and contents are not a readable image, so the import fails and writes no
        // file.
        ScreenDriver.desktopPicks(Files.writeString(pictures.resolve("notes.gif"), "not an image"));
        LibraryUi.click(697, 24);
        assertEquals("The selected image format is not supported", LibraryUi.message());
        assertFalse(Files.exists(folder.resolve("notes.png")));
    }

    @Test
    void deleteRemovesTheSelectedImportedSpray() throws Exception {
        Path dog = LibraryUi.png(CustomSprayLoader.getSprayFolder().resolve("dog.png"), 8, 8);
        SprayLibraryScreen.open();
        // With nothing selected, delete only reports the message and leaves the file in place.
        LibraryUi.click(72, 55);
        assertEquals("Select an imported spray first", LibraryUi.message());
        assertTrue(Files.exists(dog));

        LibraryUi.category(LibraryCategory.IMPORTED);
        // dog.png sorts ahead of any my_cat file, so card 0 is Dog.
        LibraryUi.card(0);
        LibraryUi.click(72, 55);
        assertEquals("Spray deleted", LibraryUi.message());
        assertFalse(Files.exists(dog));
        assertTrue(ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).stream().noneMatch(entry -> entry.displayName().equals("Dog")));
    }

    @Test
    void converterTrimsFitsAndCentres() throws Exception {
        // A 20x10 red block inside a transparent 40x40 image: trimmed, it fills 112x56 at (8, 36).
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        for (int y = 5; y < 15; y++) {
            for (int x = 10; x < 30; x++) {
                image.setRGB(x, y, 0xFFFF0000);
            }
        }
        Path source = pictures.resolve("block.png");
        ImageIO.write(image, "png", source.toFile());
        Path output = pictures.resolve("out/block.png");
        ImageImportConverter.convertToSprayPng(source, output);

        BufferedImage spray = ImageIO.read(output.toFile());
        // (10, 39) and (117, 88) lie just inside those bounds.
        assertEquals(0xFFFF0000, spray.getRGB(10, 39));
        assertEquals(0xFFFF0000, spray.getRGB(117, 88));
        // Each point sits just outside one edge: x 5 is below 8, x 122 is past 119, y 33 is below
        // 36, and y 94 is past 91. Only their alpha is checked.
        for (int[] outside : new int[][] {{5, 64}, {122, 64}, {64, 33}, {64, 94}}) {
            assertEquals(0, spray.getRGB(outside[0], outside[1]) >>> 24, outside[0] + "," + outside[1]);
        }
    }
}
