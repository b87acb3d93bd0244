/*
 * Spins the ice block flex with one click per 35 ms tick until it ends on its own, capped at 300
 * ticks. It checks for nine glass-hit cracks, each louder and higher than the last, then a final
 * glass-break sound and snowflake particles. It also checks that the other player gets the same
 * nine crack volumes as sound type 4, then one type 5, and that a stop is the last flex payload.
 */
package com.dorderia.spraymod.client.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.SprayLibrary;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel.PlayedSound;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C17 (issue 6): spun past 900 deg/s the ice cracks stage by stage, then shatters and ends. */
class IceFlexTest {
    @TempDir
    static Path game;

    @Test
    void fastSpinCracksLouderEachStageThenShatters() throws Exception {
        Minecraft mc = TestGame.start(game);
        ServerPlayer alex = ExampleHost.joinWorld(true).level.players().stream().filter(p -> !p.local).findFirst().orElseThrow();
        SprayLibrary.equipExpression(0, FlexLibrary.getById(IceBlockFlex.ID));
        TestGame.tap(ExampleHost.key("key.spraymod.open_wheel"));
        assertTrue(FlexManager.isActive(IceBlockFlex.ID));

        // 300 ticks of about 35 ms cap the run near 10.5 s; the loop ends as soon as the flex
        // stops itself.
        for (int i = 0; i < 300 && FlexManager.isActive(); i++) {
            // Pressing and releasing before each tick gives one click per tick, the fastest pace
            // this loop allows.
            mc.options.keyAttack.setDown(true);
            mc.options.keyAttack.setDown(false);
            Thread.sleep(35);
            mc.tick();
        }
        assertFalse(FlexManager.isActive());
        // One more tick lets the final payloads reach the other player before they are read.
        TestGame.ticks(1);

        List<PlayedSound> cracks = mc.level.sounds.stream().filter(s -> s.sound().equals(SoundEvents.GLASS_HIT)).toList();
        assertEquals(9, cracks.size(), "one crack per stage 1..9");
        for (int i = 1; i < cracks.size(); i++) {
            // Both volume and pitch must rise strictly from each crack to the next.
            assertTrue(cracks.get(i).volume() > cracks.get(i - 1).volume() && cracks.get(i).pitch() > cracks.get(i - 1).pitch());
        }
        // The very last sound played is the shatter.
        PlayedSound last = mc.level.sounds.get(mc.level.sounds.size() - 1);
        assertEquals(SoundEvents.GLASS_BREAK, last.sound());
        assertTrue(mc.level.particles.contains(ParticleTypes.SNOWFLAKE));

        // Keeping codes 4 and up leaves only the crack and shatter messages.
        List<ExpressionSoundS2CPayload> sent = alex.received.stream().filter(ExpressionSoundS2CPayload.class::isInstance)
                .map(ExpressionSoundS2CPayload.class::cast).filter(p -> p.soundType() >= 4).toList();
        assertEquals(10, sent.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(4, sent.get(i).soundType());
            // Each relayed volume equals the matching local crack, so the other player hears the
            // same rise.
            assertEquals(cracks.get(i).volume(), sent.get(i).volume());
        }
        assertEquals(5, sent.get(9).soundType());
        // reduce((a, b) -> b) picks the last flex payload, which must be a stop.
        assertTrue(alex.received.stream().filter(FlexS2CPayload.class::isInstance).reduce((a, b) -> b).get() instanceof FlexS2CPayload f && f.stop());
    }
}
