package com.dorderia.spraymod.client;

import static com.dorderia.spraymod.client.ScreenDriver.click;
import static com.dorderia.spraymod.client.ScreenDriver.key;
import static com.dorderia.spraymod.client.ScreenDriver.screen;
import static com.dorderia.spraymod.client.ScreenDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER;
import static org.lwjgl.glfw.GLFW.GLFW_KEY_S;
import static org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL;

import com.dorderia.spraymod.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C14: a drawn spray is named, saved as a PNG in the spray folder, and the library opens with it. */
class SprayEditorSaveTest {
    @TempDir
    static Path game;

    /** The editor's save is followed on the next tick by a new library listing the file. */
    private static void opensLibraryWith(Path file) {
        Minecraft.getInstance().tick();
        assertInstanceOf(SprayLibraryScreen.class, screen());
        assertTrue(SprayLibrary.getAvailableSprays().stream().anyMatch(id -> file.equals(CustomSprayLoader.getCustomSprayPath(id))));
    }

    @Test
    void savesNamedSpraysUnderFreeNames() throws Exception {
        TestGame.start(game);
        Path sprays = game.resolve("spraymod").resolve("sprays");
        ScreenDriver.openEditor();
        click(804, 78);
        ScreenDriver.stroke(5, 5);

        // SAVE opens the naming dialog; its SAVE refuses an empty name and the editor stays.
        click(794, 262);
        click(374, 274);
        assertFalse(Files.exists(sprays.resolve("spray.png")));
        assertInstanceOf(SprayEditorScreen.class, screen());

        // Eleven characters typed, ten kept.
        type("Spray Tag12");
        click(374, 274);
        Path first = sprays.resolve("spray_tag1.png");
        assertEquals(0xFFFF5555, ImageIO.read(first.toFile()).getRGB(5, 5));
        opensLibraryWith(first);

        // The taken name gets _2, then _3 (cut to stay within ten); with the custom folder off, a
        // save turns it back on.
        SpraySettings.toggleCustomSprayFolder();
        for (String free : new String[] {"spray_ta_2.png", "spray_ta_3.png"}) {
            click(550, 24);
            key(GLFW_KEY_S, GLFW_MOD_CONTROL);
            type("Spray Tag1");
            key(GLFW_KEY_ENTER, 0);
            opensLibraryWith(sprays.resolve(free));
        }
    }
}
