/*
 * Registers two key mappings under a spraymod controls category: V opens the spray wheel and K
 * opens the spray library. Both mappings are created when the class initialises. tick toggles the
 * library screen, closing it when it is shown and opening it only when no screen is up.
 */
package com.dorderia.spraymod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class SprayKeybinds {

    private static final KeyMapping.Category SPRAY_MOD_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("spraymod", "controls")
    );

    public static final KeyMapping sprayWheelKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.spraymod.open_wheel",
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_V,
                    SPRAY_MOD_CATEGORY
            )
    );

    public static final KeyMapping sprayLibraryKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.spraymod.open_library",
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_K,
                    SPRAY_MOD_CATEGORY
            )
    );

    private SprayKeybinds() {
    }

    /**
     * Has an empty body; calling it forces class initialisation, which registers both mappings.
     */
    public static void registerKeys() {
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();

        // Drains queued clicks but returns after the first click that toggles the screen, so one
        // tick never both opens and closes it. Clicks made while some other screen is open are
        // consumed and ignored.
        while (sprayLibraryKey.consumeClick()) {
            if (client.gui.screen() instanceof SprayLibraryScreen) {
                client.setScreenAndShow(null);
                return;
            }

            if (client.gui.screen() == null) {
                SprayLibraryScreen.open();
                return;
            }
        }
    }
}
