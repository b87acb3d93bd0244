package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C2: the expression wheel, driven from the V key and the mouse. */
class SprayInputTest {
    @TempDir
    static Path game;

    @Test
    void holdingVOpensTheWheelAndReleasingUsesThePickedSlot() throws Exception {
        Minecraft client = TestGame.start(game);
        ExampleHost.joinWorld(true);
        KeyMapping wheelKey = ExampleHost.key("key.spraymod.open_wheel");
        SprayLibrary.equipExpression(1, FlexLibrary.getById(GrassBlockFlex.ID));
        client.mouseHandler.setPosition(854, 482);

        // The default delay of 0.15 s keeps the wheel shut on the first tick.
        wheelKey.setDown(true);
        TestGame.ticks(1);
        assertFalse(SprayInput.wheelOpen);
        Thread.sleep(200);
        TestGame.ticks(1);
        assertTrue(SprayInput.wheelOpen);
        assertFalse(client.mouseHandler.isMouseGrabbed());
        assertTrue(drawn(client.renderFrame()));

        // Moving right past 10 px picks slot 2, which the release uses.
        client.mouseHandler.setPosition(854 + 40, 482 + 5);
        TestGame.ticks(1);
        wheelKey.setDown(false);
        TestGame.ticks(1);
        assertTrue(FlexManager.isActive(GrassBlockFlex.ID));
        assertFalse(SprayInput.wheelOpen);
        assertTrue(client.mouseHandler.isMouseGrabbed());
        assertFalse(drawn(client.renderFrame()));

        // V while the flex runs only ends it.
        TestGame.tap(wheelKey);
        assertFalse(FlexManager.isActive());
        assertNull(SprayManager.getActiveSpray());

        // A quick tap, before the wheel opens, uses slot 1.
        TestGame.tap(wheelKey);
        assertEquals(Identifier.fromNamespaceAndPath("spraymod", "textures/sprays/spray1.png"), SprayManager.getActiveSpray().getTexture());

        // Turning the camera during a tap, before the wheel opens, picks no slot.
        wheelKey.setDown(true);
        TestGame.ticks(1);
        client.mouseHandler.setPosition(854 + 40, 482);
        TestGame.ticks(1);
        wheelKey.setDown(false);
        TestGame.ticks(1);
        assertEquals(1, SprayInput.selectedSpray);
        assertFalse(FlexManager.isActive());

        // With no delay the wheel opens on the press's own tick.
        SpraySettings.setWheelOpenDelaySeconds(0);
        wheelKey.setDown(true);
        TestGame.ticks(1);
        assertTrue(SprayInput.wheelOpen);
        wheelKey.setDown(false);
        TestGame.ticks(1);

        // Freeing the mouse puts the cursor at the centre; that jump picks no slot, at either delay.
        SprayLibrary.equipExpression(2, FlexLibrary.getById(GrassBlockFlex.ID));
        for (double delay : new double[] {0.15, 0}) {
            SpraySettings.setWheelOpenDelaySeconds(delay);
            client.mouseHandler.setPosition(854 + 400, 482 + 150);
            wheelKey.setDown(true);
            TestGame.ticks(1);
            Thread.sleep(200);
            TestGame.ticks(2);
            assertTrue(SprayInput.wheelOpen);
            wheelKey.setDown(false);
            TestGame.ticks(1);
            assertEquals(1, SprayInput.selectedSpray);
            assertFalse(FlexManager.isActive());
        }
    }

    private static boolean drawn(BufferedImage frame) {
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getRGB(x, y) >>> 24 != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
