/*
 * Checks the server's relay of expression sounds. A C2S payload handled as coming from Alex is
 * checked, clamped and forwarded as an S2C payload carrying Alex's entity id. Three players share
 * the world: Alex sends, Bo has the mod's channel, Cy does not. Every player's received list is
 * cleared before each test, so each test's assertions see only its own packets.
 */
package com.dorderia.spraymod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExpressionSoundNetworkingTest {
    @TempDir
    static Path gameDirectory;
    static ServerPlayer alex;
    static ServerPlayer modded;
    static ServerPlayer vanilla;

    @BeforeAll
    static void joinWorld() throws Exception {
        TestGame.start(gameDirectory);
        MinecraftServer server = ExampleHost.joinWorld(true);
        alex = TestGame.alex(server);
        // Bo and Cy differ only in the second argument, which the fields below record as modded
        // and vanilla.
        modded = server.addPlayer("Bo", true);
        vanilla = server.addPlayer("Cy", false);
    }

    @BeforeEach
    void clearReceived() {
        List.of(alex, modded, vanilla).forEach(player -> player.received.clear());
    }

    private static void send(int soundType, float volume, float pitch) {
        // The payload is handed to the server as if Alex had sent it, without going over a
        // connection.
        ServerPlayNetworking.receive(new ExpressionSoundC2SPayload(soundType, volume, pitch), alex);
    }

    /** S5: a sound reaches the modded players tracking the sender, not the sender nor a client without the channel. */
    @Test
    void relaysSound() {
        send(ExpressionSoundNetworking.TNT_PRIMED, 0.8f, 1.2f);
        // TNT_PRIMED goes out as code 2, with the volume and pitch unchanged.
        assertEquals(List.of(new ExpressionSoundS2CPayload(alex.getId(), 2, 0.8f, 1.2f)), modded.received);
        assertTrue(alex.received.isEmpty() && vanilla.received.isEmpty());
    }

    @Test
    void dropsBadCodesAndNonFiniteAndClampsVolumeAndPitch() {
        send(-1, 1, 1);
        send(7, 1, 1);
        send(0, Float.NaN, 1);
        send(0, 1, Float.POSITIVE_INFINITY);
        // Codes outside 0 to 6, and NaN or infinite volume or pitch, are dropped entirely rather
        // than clamped.
        assertTrue(modded.received.isEmpty());

        send(0, 5, 0.1f);
        send(6, -1, 9);
        // Volume is clamped to 0–2 and pitch to 0.25–3: 5 becomes 2, 0.1 becomes 0.25, −1 becomes
        // 0 and 9 becomes 3.
        assertEquals(List.of(new ExpressionSoundS2CPayload(alex.getId(), 0, 2, 0.25f),
                new ExpressionSoundS2CPayload(alex.getId(), 6, 0, 3)), modded.received);
    }
}
