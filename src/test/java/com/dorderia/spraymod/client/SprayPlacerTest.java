/*
 * Sprays from slot 1 in a joined world. It checks the active spray's block, face and texture, the
 * two sounds it plays, and the place payload the server relays to the other player. It then hits
 * three refusals in turn, each adding one overlay message: the cooldown, looking straight up at no
 * block, and the empty slot 3. Finally it waits out the cooldown and shows that a new spray
 * replaces the old one, with two more sounds and no new message.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.network.SprayPlaceS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C3: a spray slot sprays the face looked at, with a 5 s cooldown, and the server relays it. */
class SprayPlacerTest {
    private static final Identifier SPRAY = Identifier.fromNamespaceAndPath("spraymod", "textures/sprays/spray1.png");

    @TempDir
    static Path game;

    @Test
    void spraySlotSpraysTheFaceLookedAt() throws Exception {
        Minecraft client = TestGame.start(game);
        MinecraftServer server = ExampleHost.joinWorld(true);
        ServerPlayer alex = TestGame.alex(server);
        BlockPos wall = new BlockPos(0, 65, 3);

        SprayPlacer.place(1);
        SprayData spray = SprayManager.getActiveSpray();
        assertEquals(wall, spray.getBlockPos());
        assertEquals(Direction.NORTH, spray.getFace());
        assertEquals(SPRAY, spray.getTexture());
        // Each played sound becomes "id z" so the test can check where it sounded: the item frame
        // sound at z 0.5 and the spray sound at z 3.0, the wall's north face.
        List<String> sounds = client.level.sounds.stream().map(played -> played.sound().location() + " " + played.z()).toList();
        assertTrue(sounds.contains("minecraft:entity.item_frame.add_item 0.5"), sounds::toString);
        assertTrue(sounds.contains("spraymod:spray_normal 3.0"), sounds::toString);
        // The payload carries the sprayer's entity id, the packed block position, two direction
        // ordinals (NORTH for the hit face, then SOUTH) and the texture id as text.
        assertTrue(alex.received.contains(new SprayPlaceS2CPayload(client.player.getId(), wall.asLong(),
                Direction.NORTH.ordinal(), Direction.SOUTH.ordinal(), SPRAY.toString())), alex.received::toString);

        // The cooldown blocks a second spray and says how long is left.
        SprayPlacer.place(1);
        // The pattern accepts 4 or 5 whole seconds and either decimal mark, so it holds however
        // much of the cooldown has passed and however the number is formatted.
        assertTrue(client.player.overlayMessages.get(0).matches("Spray ready in [45][.,]\\d seconds"), client.player.overlayMessages::toString);
        // The refused spray leaves the very same object active, so nothing was replaced.
        assertSame(spray, SprayManager.getActiveSpray());

        // A pitch of -90 looks straight up, where the ray hits no block.
        client.player.setRot(0.0F, -90.0F);
        SprayPlacer.place(1);
        assertEquals("Look at a block to place a spray", client.player.overlayMessages.get(1));
        client.player.setRot(0.0F, 0.0F);

        SprayPlacer.place(3);
        assertEquals("This spray slot is empty", client.player.overlayMessages.get(2));

        // After 5 s the slot sprays again.
        Thread.sleep(SprayManager.getRemainingCooldownMillis() + 20);
        // Sounds are counted before the retry, so the +2 below shows that the new spray played
        // both of its sounds again.
        int soundCount = client.level.sounds.size();
        SprayPlacer.place(1);
        assertTrue(SprayManager.getActiveSpray().getPlacedAtMillis() > spray.getPlacedAtMillis());
        assertEquals(soundCount + 2, client.level.sounds.size());
        // Still three messages: a successful spray adds none.
        assertEquals(3, client.player.overlayMessages.size());
    }
}
