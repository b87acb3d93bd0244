package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.TntFlex;
import com.dorderia.spraymod.flex.FlexLibrary;

import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs C7 (library screen) and C12 (sword style), on a window the 856x482 layout is scaled into. */
class SprayLibraryScreenTest {
    @TempDir
    static Path game;
    static Minecraft client;

    @BeforeAll
    static void start() throws Exception {
        // Four custom sprays make nine entries in All: three rows, one more than the grid shows.
        for (String name : new String[] {"a", "b", "c", "d"}) {
            LibraryUi.png(game.resolve("spraymod/sprays/" + name + ".png"), 16, 16);
        }
        client = TestGame.start(game);
        // GUI 960x600: the layout is scaled by 1.12 and centred 30 pixels down.
        client.getWindow().setSize(1920, 1200, 2);
    }

    @Test
    void libraryEquipsFavouritesScrollsAndReloads() throws Exception {
        KeyMapping libraryKey = ExampleHost.key("key.spraymod.open_library");
        TestGame.tap(libraryKey);
        assertInstanceOf(SprayLibraryScreen.class, client.gui.screen());

        LibraryUi.category(LibraryCategory.FLEXES);
        LibraryUi.card(0);
        LibraryUi.slot(1);
        assertEquals(GrassBlockFlex.ID, SprayLibrary.getEquippedExpression(1).id());
        assertEquals("FLEX|" + GrassBlockFlex.ID, LibraryUi.config("spraymod-loadout.properties").getProperty("slot1"));

        // The sword by its star, TNT by a right click; the Favourites category then lists both.
        LibraryUi.click(332 + 62, 100);
        LibraryUi.click(436 + 35, 127, 1);
        Properties favourites = LibraryUi.config("spraymod-favourites.properties");
        assertEquals("true", favourites.getProperty(SwordFlex.ID.toString()));
        assertEquals("true", favourites.getProperty(TntFlex.ID.toString()));
        LibraryUi.category(LibraryCategory.FAVOURITES);
        LibraryUi.card(1);
        LibraryUi.slot(2);
        assertEquals(TntFlex.ID, SprayLibrary.getEquippedExpression(2).id());

        // Scrolled to the end, the point that was on the second row is on the last card, the ice.
        LibraryUi.category(LibraryCategory.ALL);
        LibraryUi.scroll(400, 200, -3);
        LibraryUi.click(263, 232);
        LibraryUi.slot(3);
        assertEquals(IceBlockFlex.ID, SprayLibrary.getEquippedExpression(3).id());

        // With nothing selected a slot click empties it.
        LibraryUi.slot(1);
        assertNull(SprayLibrary.getEquippedExpression(1));
        assertEquals("empty", LibraryUi.config("spraymod-loadout.properties").getProperty("slot1"));

        LibraryUi.png(game.resolve("spraymod/sprays/e.png"), 16, 16);
        LibraryUi.click(794, 24);
        assertEquals(6, SprayLibrary.getAvailableSprays().size());
        assertEquals("Reloaded 6 sprays", LibraryUi.message());

        TestGame.tap(libraryKey);
        assertNull(client.gui.screen());
    }

    @Test
    void swordStyleCyclesSavesAndShowsInTheItem() throws Exception {
        SprayLibraryScreen.open();
        LibraryUi.category(LibraryCategory.FLEXES);
        LibraryUi.card(1);
        // The sword style panel: material and colour rows, "<" at x 701 and ">" at x 809.
        LibraryUi.click(822, 305);
        LibraryUi.click(714, 339);
        Properties saved = LibraryUi.config("spraymod-sword-flex.properties");
        assertEquals("GOLD", saved.getProperty("material"));
        assertEquals("WHITE", saved.getProperty("colour"));
        assertEquals(Items.GOLDEN_SWORD, FlexLibrary.createItemStack(SwordFlex.ID).getItem());
        client.setScreenAndShow(null);
    }
}
