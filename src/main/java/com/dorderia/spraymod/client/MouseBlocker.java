/*
 * Registers an end-of-tick hook that, while SprayInput.wheelOpen is set, releases any grabbed
 * mouse so the cursor stays free.
 */
package com.dorderia.spraymod.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class MouseBlocker {

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (SprayInput.wheelOpen && client.mouseHandler.isMouseGrabbed()) {
                client.mouseHandler.releaseMouse();
            }
        });
    }
}
