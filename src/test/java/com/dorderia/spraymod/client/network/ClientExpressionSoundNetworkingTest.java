/*
 * Checks that the client, on getting expression sound payloads about another player, plays the
 * sound for each code at that player's position with the payload's volume and pitch. All eight
 * codes are sent before one tick, and the client level's recorded sounds are then compared, in
 * order, with the list expected for codes 0 to 6.
 */
package com.dorderia.spraymod.client.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel.PlayedSound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C20: other players' expression sounds, codes 0 to 6, play at their position. */
class ClientExpressionSoundNetworkingTest {
    @TempDir
    static Path game;

    @Test
    void otherPlayersSoundsPlayAtTheirPosition() throws Exception {
        Minecraft client = TestGame.start(game);
        MinecraftServer server = ExampleHost.joinWorld(true);
        ServerPlayer alex = TestGame.alex(server);
        // The recorded sounds are cleared so that the final comparison sees only the sounds caused
        // by these payloads.
        client.level.sounds.clear();

        // Code 7 is no sound.
        for (int code = 0; code <= 7; code++) {
            ServerPlayNetworking.send(server.localPlayer(), new ExpressionSoundS2CPayload(alex.getId(), code, 0.8F, 1.3F));
        }
        // One tick lets the client handle all eight queued payloads.
        TestGame.ticks(1);

        List<SoundEvent> expected = List.of(SoundEvents.GRASS_STEP, FlexSounds.FLEX_WIND_SWOOSH, SoundEvents.TNT_PRIMED,
                SoundEvents.GENERIC_EXPLODE.value(), SoundEvents.GLASS_HIT, SoundEvents.GLASS_BREAK, SoundEvents.ITEM_FRAME_ADD_ITEM);
        // The expected list has seven entries, so code 7 must add nothing. Each entry carries the
        // expected position (2.5, 64, 0.5) and the sent volume 0.8 and pitch 1.3.
        assertEquals(expected.stream().map(sound -> new PlayedSound(sound, 2.5, 64, 0.5, 0.8F, 1.3F)).toList(), client.level.sounds);
    }
}
