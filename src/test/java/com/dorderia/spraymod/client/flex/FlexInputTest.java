/*
 * Equips the grass block flex in wheel slot 0, taps the wheel key to start it, then clicks attack
 * four times to spin it. It checks that the clicks feed the spin instead of attacking. It also
 * checks that step and wind sounds play locally and go out as sound payloads, and that the server
 * relays the start, a running state and a single stop to the other player. Once the wheel key has
 * ended the flex, a click attacks again.
 */
package com.dorderia.spraymod.client.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.SprayLibrary;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C15 and C19's sending side: a grass block flex from the wheel, spun by clicks, seen by Alex. */
class FlexInputTest {
    @TempDir
    static Path game;

    /**
     * Each tick first waits 35 ms, because the flex advances by elapsed real time and back-to-back
     * ticks would barely move it.
     */
    static void tick(Minecraft mc, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(35);
            mc.tick();
        }
    }

    /**
     * Keeps only the flex state payloads from everything relayed to the other player, in the order
     * they arrived.
     */
    static List<FlexS2CPayload> flexes(ServerPlayer alex) {
        return alex.received.stream().filter(FlexS2CPayload.class::isInstance).map(FlexS2CPayload.class::cast).toList();
    }

    @Test
    void clicksSpinTheFlexWithSoundsAndAlexSeesItStartAndStop() throws Exception {
        Minecraft mc = TestGame.start(game);
        // The other player is the first non-local one on the server; its received list records
        // every payload relayed to it.
        ServerPlayer alex = ExampleHost.joinWorld(true).level.players().stream().filter(p -> !p.local).findFirst().orElseThrow();
        KeyMapping wheel = ExampleHost.key("key.spraymod.open_wheel");
        SprayLibrary.equipExpression(0, FlexLibrary.getById(GrassBlockFlex.ID));
        TestGame.tap(wheel);
        assertTrue(FlexManager.isActive(GrassBlockFlex.ID));
        assertEquals(GrassBlockFlex.ID.toString(), flexes(alex).get(0).flexId());

        for (int i = 0; i < 4; i++) {
            // Press and release fall on separate ticks, so each of the four loops counts as one
            // click.
            mc.options.keyAttack.setDown(true);
            tick(mc, 1);
            mc.options.keyAttack.setDown(false);
            tick(mc, 1);
        }
        assertTrue(FlexManager.getSpinSpeedDegreesPerSecond() > 900, "four clicks spin past two clicks' worth");
        // Eight more ticks, about 0.3 s, give the spin time to play its sounds and send more
        // state.
        tick(mc, 8);
        // No attack reached the game while the flex was active; every click went to the spin.
        assertEquals(0, mc.attacks);
        assertTrue(mc.level.sounds.stream().anyMatch(s -> s.sound().equals(SoundEvents.GRASS_STEP)));
        assertTrue(mc.level.sounds.stream().anyMatch(s -> s.sound().equals(FlexSounds.FLEX_WIND_SWOOSH)));
        List<Integer> codes = alex.received.stream().filter(ExpressionSoundS2CPayload.class::isInstance)
                .map(p -> ((ExpressionSoundS2CPayload) p).soundType()).toList();
        // Both sound type codes 0 and 1 appear among the relayed sound payloads.
        assertTrue(codes.contains(0) && codes.contains(1), codes.toString());
        // The last state sent while the wheel was still on reports a running, non-zero spin.
        FlexS2CPayload state = flexes(alex).get(flexes(alex).size() - 1);
        assertFalse(state.stop());
        assertTrue(state.spinSpeedDegreesPerSecond() > 0);

        TestGame.tap(wheel);
        tick(mc, 3);
        assertFalse(FlexManager.isActive());
        // Exactly one stop payload was sent, and it is the last flex payload.
        assertEquals(1, flexes(alex).stream().filter(FlexS2CPayload::stop).count());
        assertTrue(flexes(alex).get(flexes(alex).size() - 1).stop());

        // With no flex the click attacks again.
        mc.options.keyAttack.setDown(true);
        tick(mc, 1);
        mc.options.keyAttack.setDown(false);
        // The same press now reaches the game as an attack.
        assertEquals(1, mc.attacks);
    }
}
