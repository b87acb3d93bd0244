/*
 * Checks the server side of the flex channel on a server brought up only by the mod's main
 * initializer. Three players share one static server for the whole class: Steve, Alex (held as
 * tracking) and Cy, who is added with false. Each test feeds payloads as if from Steve straight to
 * ServerPlayNetworking.receive and then reads each player's received list, which clearReceived
 * empties before every test. Valid updates are expected to reach Alex alone with Steve's id in
 * front, and invalid ones to be dropped.
 */
package com.dorderia.spraymod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.SprayMod;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S4 on a dedicated server: only the main entry point runs in this JVM, no client start. */
class FlexNetworkingTest {
    @TempDir
    static Path gameDirectory;
    static ServerPlayer steve;
    static ServerPlayer tracking;
    static ServerPlayer vanilla;

    @BeforeAll
    static void startServer() {
        // The stand-in loader takes its game (and config) folder from here.
        Minecraft.getInstance().gameDirectory = gameDirectory.toFile();
        // Only the main initializer runs and no client one, so this JVM behaves as a dedicated
        // server. It runs after the game directory is set so that the folder is already in place
        // when it starts.
        new SprayMod().onInitialize();
        MinecraftServer server = new MinecraftServer(true);
        steve = server.addPlayer("Steve", true);
        tracking = server.addPlayer("Alex", true);
        vanilla = server.addPlayer("Cy", false);
    }

    @BeforeEach
    void clearReceived() {
        // Players and their lists outlive each test, so without this a relay from one test would
        // show up in the next test's assertions.
        List.of(steve, tracking, vanilla).forEach(player -> player.received.clear());
    }

    /**
     * Five numbers fill all thirteen slots: spin goes into both spin slots, and progress into the
     * three progress slots and the twelfth. The flags are fixed at true, false and a final false,
     * so a relayed copy can be predicted from the arguments alone.
     */
    private static FlexC2SPayload update(String id, int style, int material, int colour, float spin, float progress) {
        return new FlexC2SPayload(id, style, material, colour, spin, spin, progress, progress, progress,
                true, false, progress, false);
    }

    private static void send(FlexC2SPayload payload) {
        // Passes the payload as the decoded object with no encoding, so these tests exercise only
        // the server's checks and relaying, not the codec.
        ServerPlayNetworking.receive(payload, steve);
    }

    @Test
    void relaysKnownFlexToTrackingPlayersAndStopAtOnce() {
        // The id is well formed but is still dropped, so the server must check the id against the
        // ones it knows and not only its shape.
        send(update("spraymod:unknown", 1, 5, 5, 90, 0.5f));
        assertTrue(tracking.received.isEmpty());

        send(update("spraymod:sword", 1, 5, 5, 90, 0.5f));
        // The last flag set (the stop case) goes through even with an empty id, ordinals of -1 and
        // a NaN spin. The next test shows each of these would drop an ordinary update, so this
        // payload must skip those checks.
        send(new FlexC2SPayload("", -1, -1, -1, Float.NaN, 0, 0, 0, 0, false, false, 0, true));
        // Order matters: the sword update comes first, with 90 in both spin slots and 0.5 in all
        // four progress slots. The stop update follows, flattened to an empty id and zeros with
        // only its last flag true.
        assertEquals(List.of(
                new FlexS2CPayload(steve.getId(), "spraymod:sword", 1, 5, 5, 90, 90, 0.5f, 0.5f, 0.5f, true, false, 0.5f, false),
                new FlexS2CPayload(steve.getId(), "", 0, 0, 0, 0, 0, 0, 0, 0, false, false, 0, true)),
                tracking.received);
        // Steve, as sender, gets no echo of his own update, and Cy, added with false, gets
        // nothing.
        assertTrue(steve.received.isEmpty() && vanilla.received.isEmpty());
    }

    @Test
    void dropsBadIdsOrdinalsAndNonFiniteAndClampsProgress() {
        // Each case breaks one rule: an id with no namespace or an uppercase one; style -1 or 2,
        // while 0 and 1 pass; material or colour -1 or 6, while 0 and 5 pass; a NaN spin; an
        // infinite progress; and a NaN only in the twelfth slot, which shows that slot is checked
        // separately.
        List<FlexC2SPayload> bad = List.of(
                update("sword", 0, 0, 0, 0, 0),
                update("Spraymod:sword", 0, 0, 0, 0, 0),
                update("spraymod:tnt", -1, 0, 0, 0, 0),
                update("spraymod:tnt", 2, 0, 0, 0, 0),
                update("spraymod:tnt", 0, -1, 0, 0, 0),
                update("spraymod:tnt", 0, 6, 0, 0, 0),
                update("spraymod:tnt", 0, 0, -1, 0, 0),
                update("spraymod:tnt", 0, 0, 6, 0, 0),
                update("spraymod:tnt", 0, 0, 0, Float.NaN, 0),
                update("spraymod:tnt", 0, 0, 0, 0, Float.POSITIVE_INFINITY),
                new FlexC2SPayload("spraymod:tnt", 0, 0, 0, 0, 0, 0, 0, 0, false, false, Float.NaN, false));
        for (FlexC2SPayload payload : bad) {
            send(payload);
            // A dropped payload leaves the list empty, so no clearing is needed between
            // iterations, and the supplier names the payload that got through.
            assertTrue(tracking.received.isEmpty(), payload::toString);
        }

        // Out-of-range progress is clamped to 0..1 in all four progress slots (2 becomes 1, -1
        // becomes 0), while a spin of 5000 or -5000 is relayed unchanged.
        send(update("spraymod:tnt", 0, 0, 0, 5000, 2));
        send(update("spraymod:ice_block", 0, 0, 0, -5000, -1));
        assertEquals(List.of(
                new FlexS2CPayload(steve.getId(), "spraymod:tnt", 0, 0, 0, 5000, 5000, 1, 1, 1, true, false, 1, false),
                new FlexS2CPayload(steve.getId(), "spraymod:ice_block", 0, 0, 0, -5000, -5000, 0, 0, 0, true, false, 0, false)),
                tracking.received);
    }
}
