/*
 * Turns the spray wheel key into a radial choice and an action, once per client tick. A press
 * records the mouse origin and opens the wheel either at once or after the configured hold delay.
 * While the wheel is open, moving more than 10 pixels from the origin picks a slot. Releasing the
 * key activates that slot's expression: a flex, or else a spray placement. If a flex is active
 * when the key goes down, that press only closes the flex, and its release activates nothing.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.expression.ExpressionEntry;
import com.dorderia.spraymod.expression.ExpressionType;
import com.dorderia.spraymod.flex.FlexManager;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

public class SprayInput {

    public static boolean wheelOpen = false;
    /**
     * A 1-based slot number that is reset to 1 on each press, so a tap without moving the mouse
     * uses slot 1.
     */
    public static int selectedSpray = 1;

    private static boolean wasPressed = false;
    /**
     * Set when a press closed an active flex; until release, it keeps the wheel shut and stops the
     * release from activating anything.
     */
    private static boolean flexCancelPress = false;

    private static long pressStartedNanos = 0L;
    private static double startMouseX;
    private static double startMouseY;

    private SprayInput() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Without a player, the wheel is closed and the edge flags are reset, so a key held
            // through this state fires no release action.
            if (client.player == null) {
                closeWheelWithoutSelection(client);
                wasPressed = false;
                flexCancelPress = false;
                return;
            }

            boolean pressed = SprayKeybinds.sprayWheelKey.isDown();

            // Rising edge: the key is down this tick but was up on the last tick.
            if (pressed && !wasPressed) {
                if (FlexManager.isActive()) {
                    FlexManager.close();
                    flexCancelPress = true;
                    wheelOpen = false;
                } else {
                    flexCancelPress = false;
                    selectedSpray = 1;
                    pressStartedNanos = System.nanoTime();
                    startMouseX = client.mouseHandler.xpos();
                    startMouseY = client.mouseHandler.ypos();

                    if (!SpraySettings.hasWheelOpenDelay()) {
                        openWheel(client);
                    }
                }
            }

            // Before the wheel opens the mouse still turns the camera, so only an open wheel picks.
            if (pressed && !flexCancelPress && wheelOpen) {
                updateSelectedSlot(client);
            }

            if (pressed && !flexCancelPress && !wheelOpen && SpraySettings.hasWheelOpenDelay()) {
                // Hold time in seconds, from nanoTime; for example, holding for 300 ms with a 0.25
                // s delay opens the wheel.
                double heldSeconds = (System.nanoTime() - pressStartedNanos) / 1_000_000_000D;

                if (heldSeconds >= SpraySettings.getWheelOpenDelaySeconds()) {
                    openWheel(client);
                }
            }

            // Falling edge: the mouse is grabbed again if the wheel had released it, then the
            // selection is activated unless this press closed a flex.
            if (!pressed && wasPressed) {
                if (wheelOpen) {
                    client.mouseHandler.grabMouse();
                }

                boolean shouldActivateSelection = !flexCancelPress;
                wheelOpen = false;

                if (shouldActivateSelection) {
                    activateSelectedExpression();
                }

                flexCancelPress = false;
            }

            // Stored for the edge checks on the next tick.
            wasPressed = pressed;
        });
    }

    private static void openWheel(Minecraft client) {
        wheelOpen = true;
        client.mouseHandler.releaseMouse();
        // Ignores the first mouse move after the release, and takes the origin again where the
        // release put the cursor, so the cursor jump is not read as a selection.
        client.mouseHandler.setIgnoreFirstMove();
        startMouseX = client.mouseHandler.xpos();
        startMouseY = client.mouseHandler.ypos();
    }

    private static void updateSelectedSlot(Minecraft client) {
        double mouseX = client.mouseHandler.xpos();
        double mouseY = client.mouseHandler.ypos();

        // A dead zone of 10 window pixels on either axis around the origin; inside it, the
        // selection stays as it was.
        if (Math.abs(mouseX - startMouseX) > 10 || Math.abs(mouseY - startMouseY) > 10) {
            selectedSpray = SpraySelector.getSpray(
                    mouseX,
                    mouseY,
                    client.getWindow().getWidth(),
                    client.getWindow().getHeight()
            );
        }
    }

    private static void activateSelectedExpression() {
        // selectedSpray is 1-based and library slots are 0-based, so slot 1 reads index 0.
        int selectedSlot = selectedSpray - 1;
        ExpressionEntry selectedExpression = SprayLibrary.getEquippedExpression(selectedSlot);

        if (selectedExpression != null && selectedExpression.type() == ExpressionType.FLEX) {
            FlexManager.activate(selectedExpression.id());
            return;
        }

        // Any other expression type, or an empty slot, closes an active flex before placing the
        // spray; SprayPlacer reports an empty slot.
        FlexManager.close();
        SprayPlacer.place(selectedSpray);
    }

    private static void closeWheelWithoutSelection(Minecraft client) {
        // The mouse is grabbed again only when the wheel had released it.
        if (wheelOpen && client != null) {
            client.mouseHandler.grabMouse();
        }

        wheelOpen = false;
    }
}
