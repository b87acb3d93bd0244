/*
 * Sends flex state payloads from the server to the local client, one for the other player and one
 * carrying the local player's own id, and checks what RemoteFlexManager keeps. The other player's
 * state is stored with its flex, its sword material chosen by ordinal, its spin speed and its TNT
 * fields. The payload with the local id is ignored. A stop removes the entry, about two seconds
 * with no new state expires it, and leaving the world clears every entry.
 */
package com.dorderia.spraymod.client.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;
import com.dorderia.spraymod.expression.flex.TntFlex;
import com.dorderia.spraymod.flex.RemoteFlexManager;
import com.dorderia.spraymod.flex.RemoteFlexState;
import com.dorderia.spraymod.network.FlexS2CPayload;
import java.nio.file.Path;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C19's receiving side: Alex's flex state from the server shows, and goes on stop, silence or leaving. */
class RemoteFlexReceiveTest {
    @TempDir
    static Path game;

    /**
     * Builds a TNT flex state for one entity. The values read back below are the 3 as sword
     * material ordinal, 400 as spin speed and 0.25 as fuse progress, while 90 is not.
     */
    static FlexS2CPayload state(int entityId, boolean stop) {
        return new FlexS2CPayload(entityId, TntFlex.ID.toString(), 0, 3, 1, 90.0F, 400.0F, 0.0F, 0.5F, 0.25F, true, true, 0.0F, stop);
    }

    @Test
    void alexsFlexShowsAndIsDroppedOnStopSilenceAndLeaving() throws Exception {
        Minecraft mc = TestGame.start(game);
        MinecraftServer server = ExampleHost.joinWorld(true);
        ServerPlayer alex = server.level.players().stream().filter(p -> !p.local).findFirst().orElseThrow();
        // Both payloads go to the local client's connection; only the entity id inside tells whose
        // flex it is.
        ServerPlayNetworking.send(server.localPlayer(), state(alex.getId(), false));
        ServerPlayNetworking.send(server.localPlayer(), state(mc.player.getId(), false));
        TestGame.ticks(1);
        RemoteFlexState shown = RemoteFlexManager.get(alex.getUUID());
        assertEquals(TntFlex.ID, shown.getFlexId());
        assertEquals(SwordFlexMaterial.values()[3], shown.getSwordMaterial());
        assertEquals(400.0F, shown.getCalculatedSpinSpeedDegreesPerSecond());
        assertEquals(0.25F, shown.getTntFuseProgress());
        assertTrue(shown.isActive() && shown.isTntFlashing());
        assertNull(RemoteFlexManager.get(mc.player), "the player's own echo is skipped");

        ServerPlayNetworking.send(server.localPlayer(), state(alex.getId(), true));
        TestGame.ticks(1);
        assertNull(RemoteFlexManager.get(alex.getUUID()));

        ServerPlayNetworking.send(server.localPlayer(), state(alex.getId(), false));
        TestGame.ticks(1);
        // 1.5 s after the last state the entry is still there, but 0.6 s later, 2.1 s in all, it
        // is gone, so the expiry falls between the two.
        Thread.sleep(1500);
        TestGame.ticks(1);
        assertNotNull(RemoteFlexManager.get(alex.getUUID()));
        Thread.sleep(600);
        TestGame.ticks(1);
        assertNull(RemoteFlexManager.get(alex.getUUID()), "two seconds without news");

        ServerPlayNetworking.send(server.localPlayer(), state(alex.getId(), false));
        TestGame.ticks(1);
        // One entry again before leaving, so the drop to zero shows that leaving clears it.
        assertEquals(1, RemoteFlexManager.size());
        mc.leaveWorld();
        assertEquals(0, RemoteFlexManager.size());
    }
}
