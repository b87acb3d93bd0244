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
        Path folder = game.resolve("spraymod/sprays");
        LibraryUi.png(folder.resolve("wall.png"), 300, 40);
        Minecraft client = TestGame.start(game);
        assertTrue(Files.exists(folder.resolve("PUT_PNG_SPRAYS_HERE.txt")));
        Identifier wall = ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(0).id();
        BufferedImage texture = client.getTextureManager().image(wall);
        assertEquals(128, texture.getWidth());
        assertEquals(128, texture.getHeight());
        SprayLibrary.equipSpray(1, wall);

        // The checkbox sits at content y 499, below the page's fold: scrolled by its full 120.
        SprayLibraryScreen.open();
        LibraryUi.click(428, 24);
        LibraryUi.scroll(428, 300, -5);
        LibraryUi.click(295, 386);
        assertFalse(SpraySettings.isCustomSprayFolderEnabled());
        assertTrue(ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).isEmpty());
        assertNull(SprayLibrary.getEquippedSpray(1));

        LibraryUi.click(295, 386);
        assertEquals(wall, ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED).get(0).id());
        assertEquals(wall, SprayLibrary.getEquippedSpray(1));
    }
}
