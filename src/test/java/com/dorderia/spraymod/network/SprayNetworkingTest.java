/*
 * Checks the server side of the spray place and remove channels in a world joined through the
 * example host. Alex is the sender, Bo is added with true and Cy with false. Payloads are fed
 * straight to ServerPlayNetworking.receive as if from Alex, and each test reads the players'
 * received lists, which clearReceived empties before every test. A relay is expected to reach Bo
 * alone with Alex's id in front, and bad placements to be dropped.
 */
package com.dorderia.spraymod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SprayNetworkingTest {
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
        modded = server.addPlayer("Bo", true);
        vanilla = server.addPlayer("Cy", false);
        // Alex stands at (2.5, 64, 0.5): these centres lie 6.02 and 7.02 blocks away.
        server.level.setBlockAndUpdate(new BlockPos(2, 64, 6), BlockState.STONE);
        server.level.setBlockAndUpdate(new BlockPos(2, 64, 7), BlockState.STONE);
    }

    @BeforeEach
    void clearReceived() {
        List.of(alex, modded, vanilla).forEach(player -> player.received.clear());
    }

    private static void assertOnlyModdedGot(Object payload) {
        // Exactly one payload must arrive, and only at Bo; the sender gets no echo and Cy gets
        // nothing.
        assertEquals(List.of(payload), modded.received);
        assertTrue(alex.received.isEmpty() && vanilla.received.isEmpty());
    }

    /** S2: a placement reaches the other modded players, not the sender nor a client without the channel. */
    @Test
    void relaysPlacement() {
        long block = new BlockPos(2, 64, 6).asLong();
        // The target is the stone at (2, 64, 6), whose centre lies 6.02 blocks from Alex, so this
        // case sets the distance that must be allowed.
        ServerPlayNetworking.receive(new SprayPlaceC2SPayload(block, 2, 3, "spraymod:custom/a_1"), alex);
        // The relay keeps the block, both numbers and the texture id unchanged, and only adds
        // Alex's id in front.
        assertOnlyModdedGot(new SprayPlaceS2CPayload(alex.getId(), block, 2, 3, "spraymod:custom/a_1"));
    }

    @Test
    void dropsBadPlacements() {
        long wall = new BlockPos(2, 64, 3).asLong();
        String texture = "spraymod:a";
        // Each case changes one thing from (wall, 2, 3, "spraymod:a"). Either number at -1 or 6 is
        // dropped while 2 and 3 pass. A texture id needs a lowercase namespace and a non-empty
        // path, and 9 + 248 = 257 characters is over the limit. The stone at z = 7 lies 7.02
        // blocks away and is dropped while z = 6 at 6.02 is relayed, so the reach limit falls
        // between those two distances. A target at (2, 64, 2) is dropped too.
        List<SprayPlaceC2SPayload> bad = List.of(
                new SprayPlaceC2SPayload(wall, -1, 3, texture),
                new SprayPlaceC2SPayload(wall, 6, 3, texture),
                new SprayPlaceC2SPayload(wall, 2, -1, texture),
                new SprayPlaceC2SPayload(wall, 2, 6, texture),
                new SprayPlaceC2SPayload(wall, 2, 3, "a"),
                new SprayPlaceC2SPayload(wall, 2, 3, ":a"),
                new SprayPlaceC2SPayload(wall, 2, 3, "spraymod:"),
                new SprayPlaceC2SPayload(wall, 2, 3, "Spraymod:a"),
                new SprayPlaceC2SPayload(wall, 2, 3, "spraymod:" + "a".repeat(248)),
                new SprayPlaceC2SPayload(new BlockPos(2, 64, 7).asLong(), 2, 3, texture),
                new SprayPlaceC2SPayload(new BlockPos(2, 64, 2).asLong(), 2, 3, texture));
        for (SprayPlaceC2SPayload payload : bad) {
            ServerPlayNetworking.receive(payload, alex);
            // Nothing is relayed for a dropped payload, so Bo's list stays empty across
            // iterations, and the supplier names the first payload that got through.
            assertTrue(modded.received.isEmpty(), payload::toString);
        }
    }

    /** S3: a removal reaches the other modded players, not the sender nor a client without the channel. */
    @Test
    void relaysRemoval() {
        // The removal carries no fields; the relayed copy only gains the sender's id, so receivers
        // know whose spray to remove.
        ServerPlayNetworking.receive(new SprayRemoveC2SPayload(), alex);
        assertOnlyModdedGot(new SprayRemoveS2CPayload(alex.getId()));
    }
}
