package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.LibraryCategory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs C8 (import) and C9 (delete), and the converter's rules. IMPORT's file dialog needs a
 * desktop; without one TinyFileDialogs falls back to reading the console, so C8 starts where the
 * dialog has returned the chosen file.
 */
class SprayImportTest {
    @TempDir
    static Path game;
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
        SprayLibraryScreen.open();
        Path source = LibraryUi.png(pictures.resolve("My Cat.png"), 300, 150);

        Method free = SprayLibraryScreen.class.getDeclaredMethod("createAvailableDestination", Path.class, String.class);
        free.setAccessible(true);
        Path destination = (Path) free.invoke(LibraryUi.screen(), folder, ImageImportConverter.createPngFileName(source));
        assertEquals(folder.resolve("my_cat_2.png"), destination);
        ImageImportConverter.convertToSprayPng(source, destination);
        BufferedImage spray = ImageIO.read(destination.toFile());
        assertEquals(128, spray.getWidth());
        assertEquals(128, spray.getHeight());

        LibraryUi.click(794, 24);
        List<ExpressionEntry> imported = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED);
        assertEquals(List.of("My Cat", "My Cat 2"), imported.stream().map(ExpressionEntry::displayName).toList());

        Path text = Files.writeString(pictures.resolve("notes.gif"), "not an image");
        IOException failure = assertThrows(IOException.class,
                () -> ImageImportConverter.convertToSprayPng(text, folder.resolve("notes.png")));
        assertEquals("The selected image format is not supported", failure.getMessage());
        assertFalse(Files.exists(folder.resolve("notes.png")));
    }

    @Test
    void deleteRemovesTheSelectedImportedSpray() throws Exception {
        Path dog = LibraryUi.png(CustomSprayLoader.getSprayFolder().resolve("dog.png"), 8, 8);
        SprayLibraryScreen.open();
        LibraryUi.click(72, 55);
        assertEquals("Select an imported spray first", LibraryUi.message());
        assertTrue(Files.exists(dog));

        LibraryUi.category(LibraryCategory.IMPORTED);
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
        assertEquals(0xFFFF0000, spray.getRGB(10, 39));
        assertEquals(0xFFFF0000, spray.getRGB(117, 88));
        for (int[] outside : new int[][] {{5, 64}, {122, 64}, {64, 33}, {64, 94}}) {
            assertEquals(0, spray.getRGB(outside[0], outside[1]) >>> 24, outside[0] + "," + outside[1]);
        }
    }
}
