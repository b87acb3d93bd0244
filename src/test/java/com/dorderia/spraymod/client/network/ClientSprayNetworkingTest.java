/*
 * Drives the client's handling of spray payloads from the server. A placement for Alex is sent,
 * and after one tick the remote spray manager must hold it with the sent position, face and
 * texture, a spray sound must have played and the next rendered frame must draw with the spray
 * texture. The spray must then go away in three ways: through a remove payload, through its wall
 * block being removed, and through the client leaving the world. The same placement payload is
 * reused for every round.
 */
package com.dorderia.spraymod.client.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.RemoteSprayManager;
import com.dorderia.spraymod.client.RemoteSprayState;
import com.dorderia.spraymod.network.SprayPlaceS2CPayload;
import com.dorderia.spraymod.network.SprayRemoveS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel.PlayedSound;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C6: other players' sprays arrive from the server, are shown and sounded, and leave. */
class ClientSprayNetworkingTest {
    private static final Identifier SPRAY = Identifier.fromNamespaceAndPath("spraymod", "textures/sprays/spray1.png");

    @TempDir
    static Path game;

    @Test
    void otherPlayersSpraysArriveAndLeave() throws Exception {
        Minecraft client = TestGame.start(game);
        MinecraftServer server = ExampleHost.joinWorld(true);
        ServerPlayer alex = TestGame.alex(server);
        BlockPos wall = new BlockPos(2, 64, 3);
        // The position is packed into a long, the face and player facing travel as Direction
        // ordinals, and the texture travels as its string form.
        SprayPlaceS2CPayload placement = new SprayPlaceS2CPayload(alex.getId(), wall.asLong(),
                Direction.NORTH.ordinal(), Direction.SOUTH.ordinal(), SPRAY.toString());

        ServerPlayNetworking.send(server.localPlayer(), placement);
        TestGame.ticks(1);
        // Only one spray should be active here, so taking the first one checks the placement that
        // was just sent.
        RemoteSprayState spray = RemoteSprayManager.getActiveSprays().iterator().next();
        assertEquals(alex.getId(), spray.getPlayerEntityId());
        assertEquals(wall, spray.getBlockPosition());
        assertEquals(Direction.NORTH, spray.getFace());
        assertEquals(SPRAY, spray.getTexture());
        // The last sound is taken because the level's sound list is not cleared in this test.
        PlayedSound sound = client.level.sounds.get(client.level.sounds.size() - 1);
        // The sound plays at the block's centre: block (2, 64, 3) plus 0.5 on each axis gives 2.5
        // 64.5 3.5.
        assertEquals("spraymod:spray_normal 2.5 64.5 3.5",
                sound.sound().location() + " " + sound.x() + " " + sound.y() + " " + sound.z());
        client.renderFrame();
        // The frame's buffers are keyed by render type, and one of those types must carry the
        // spray texture.
        assertTrue(client.lastWorldFrame.buffers.keySet().stream().anyMatch(type -> SPRAY.equals(type.texture())));

        ServerPlayNetworking.send(server.localPlayer(), new SprayRemoveS2CPayload(alex.getId()));
        TestGame.ticks(1);
        // Copying into a list lets an empty collection of active sprays compare equal to
        // List.of().
        assertEquals(List.of(), List.copyOf(RemoteSprayManager.getActiveSprays()));

        ServerPlayNetworking.send(server.localPlayer(), placement);
        TestGame.ticks(1);
        // Turning the wall into air must drop a spray that is already shown, checked after the
        // next tick.
        server.level.setBlockAndUpdate(wall, BlockState.AIR);
        TestGame.ticks(1);
        assertEquals(List.of(), List.copyOf(RemoteSprayManager.getActiveSprays()));

        // The wall is restored first so that the third placement has a block to sit on, which the
        // count of 1 below confirms.
        server.level.setBlockAndUpdate(wall, BlockState.STONE);
        ServerPlayNetworking.send(server.localPlayer(), placement);
        TestGame.ticks(1);
        assertEquals(1, RemoteSprayManager.getActiveSprays().size());
        // Leaving the world must clear the remote sprays at once, with no tick in between.
        client.leaveWorld();
        assertEquals(List.of(), List.copyOf(RemoteSprayManager.getActiveSprays()));
    }
}
