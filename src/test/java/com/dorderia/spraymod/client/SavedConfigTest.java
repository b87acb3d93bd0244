/*
 * Writes sprays and three properties files into a temporary game folder, then starts the game once
 * so that its startup reads them. One test checks how saved loadout slots, favourites and settings
 * come back, including clamping and stepping of the wheel delay. The other checks how the library
 * splits entries into categories and forms display names. Both tests share that single started
 * game, and the settings test also writes to the config.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.expression.LibraryCategory;
import com.dorderia.spraymod.expression.flex.SwordFlex;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the library and settings read back from the config folder, and how sprays are listed. */
class SavedConfigTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        // These names sort as cat, editor_spray_sunset, my_cool_spray, which is the order the
        // SPRAYS category is expected to list them after the built-in entry.
        for (String name : new String[] {"cat", "my_cool_spray", "editor_spray_sunset"}) {
            LibraryUi.png(game.resolve("spraymod/sprays/" + name + ".png"), 16, 16);
        }
        // Slot values take a type prefix before "|", or are a bare texture identifier as in slot1;
        // slot3 points at a custom spray whose file is never written.
        write("spraymod-loadout.properties", Map.of(
                "slot0", "SPRAY|spraymod:custom/cat_deadbeef",
                "slot1", "spraymod:textures/sprays/spray1.png",
                "slot2", "FLEX|spraymod:sword",
                "slot3", "SPRAY|spraymod:custom/gone_12ab"));
        // Only the entry set to "true" with a namespaced id is expected to survive as a favourite.
        write("spraymod-favourites.properties", Map.of("spraymod:sword", "true", "spraymod:tnt", "false", "nocolon", "true"));
        // Of the keys read back, only soundEnabled is a valid value; "short" is not a recognised
        // sound length and 0.23 is not on the delay's steps.
        write("spraymod.properties", Map.of("soundEnabled", "false", "soundLength", "short", "wheelOpenDelaySeconds", "0.23"));
        // Must come after every write, since the files are only read when the game starts.
        TestGame.start(game);
    }

    /**
     * Creates the config folder if needed and stores the map in standard properties format,
     * replacing any earlier file of that name.
     */
    private static void write(String name, Map<String, String> values) throws Exception {
        Properties properties = new Properties();
        properties.putAll(values);
        Files.createDirectories(game.resolve("config"));
        try (OutputStream output = Files.newOutputStream(game.resolve("config").resolve(name))) {
            properties.store(output, null);
        }
    }

    @Test
    void savedLoadoutFavouritesAndSettingsReadBack() throws Exception {
        // A custom spray saved under another hash finds the same file; a gone one leaves its slot empty.
        assertEquals("custom/cat_" + Integer.toHexString("cat.png".hashCode()), SprayLibrary.getEquippedSpray(0).getPath());
        // A bare identifier with no prefix is read back unchanged.
        assertEquals(Identifier.fromNamespaceAndPath("spraymod", "textures/sprays/spray1.png"), SprayLibrary.getEquippedSpray(1));
        assertEquals(SwordFlex.ID, SprayLibrary.getEquippedExpression(2).id());
        // Slot 3's file does not exist, so no expression is equipped there.
        assertNull(SprayLibrary.getEquippedExpression(3));
        assertEquals(Set.of(SwordFlex.ID), SprayLibrary.getFavourites());

        // Missing keys keep their defaults, an unknown sound length is NORMAL, the delay is stepped.
        assertFalse(SpraySettings.isSoundEnabled());
        // cooldownBarEnabled is absent from the file, so it keeps its default of true.
        assertTrue(SpraySettings.isCooldownBarEnabled());
        assertEquals(SpraySettings.SoundLength.NORMAL, SpraySettings.getSoundLength());
        // 0.23 from the file is read back as 0.25.
        assertEquals(0.25, SpraySettings.getWheelOpenDelaySeconds(), 1e-9);
        SpraySettings.setWheelOpenDelaySeconds(7);
        // 7 is clamped to the 0.5 maximum.
        assertEquals(0.5, SpraySettings.getWheelOpenDelaySeconds());
        SpraySettings.setWheelOpenDelaySeconds(-3);
        // -3 is clamped to zero, and the file stores it with two decimals.
        assertEquals("0.00", LibraryUi.config("spraymod.properties").getProperty("wheelOpenDelaySeconds"));
    }

    @Test
    void categoriesAndDisplayNames() {
        // Eight entries in all: four sprays and four flexes.
        assertEquals(8, ExpressionLibrary.getByCategory(LibraryCategory.ALL).size());
        List<ExpressionEntry> sprays = ExpressionLibrary.getByCategory(LibraryCategory.SPRAYS);
        // The built-in spray comes first, then the files in name order; "editor_spray_" is dropped
        // from the display name and underscores become title-cased words.
        assertEquals(List.of("Spray MOD", "Cat", "Sunset", "My Cool Spray"), sprays.stream().map(ExpressionEntry::displayName).toList());
        // IMPORTED is the SPRAYS list without its first, built-in entry.
        assertEquals(sprays.subList(1, 4), ExpressionLibrary.getByCategory(LibraryCategory.IMPORTED));
        List<ExpressionEntry> flexes = ExpressionLibrary.getByCategory(LibraryCategory.FLEXES);
        // getAll lists the four sprays before the four flexes, so FLEXES is its second half.
        assertEquals(ExpressionLibrary.getAll().subList(4, 8), flexes);
        assertTrue(flexes.stream().allMatch(entry -> entry.type() == ExpressionType.FLEX));
    }
}
