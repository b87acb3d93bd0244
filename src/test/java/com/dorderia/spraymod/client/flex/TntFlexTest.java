/*
 * Plays the TNT flex end to end in real time. Clicking preheats it for about six seconds until it
 * ignites with one primed sound. Clicking on through the first 40% of the fuse shows both flash
 * states, smoke and a relayed state that is ignited and flashing. A pause then puts the fuse out
 * and empties the preheat while the flex stays active. Clicking again re-ignites it and the fuse
 * runs more than 2.9 s to one explosion. After that the other player gets sound type 3 and a final
 * stop, and no attack ever reaches the game.
 */
package com.dorderia.spraymod.client.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.client.SprayLibrary;
import com.dorderia.spraymod.expression.flex.TntFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C16. FlexManager advances by real time, at most 33 ms per update, so this runs in real time
 * (about 16 s): clicking once per 35 ms tick is the fastest honest pace.
 */
class TntFlexTest {
    @TempDir
    static Path game;

    /**
     * Shared by run and sounds, and set at the start of the test.
     */
    static Minecraft mc;

    /** Ticks, clicking on each if asked, until the condition holds; returns the seconds taken. */
    static double run(boolean click, BooleanSupplier until) throws InterruptedException {
        long start = System.nanoTime();
        // 400 ticks of 35 ms cap each phase at about 14 s; the assertion after the loop fails if
        // the cap was reached before the condition held.
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            // With click false the key is never pressed, which is how a pause is made.
            mc.options.keyAttack.setDown(click);
            mc.options.keyAttack.setDown(false);
            Thread.sleep(35);
            mc.tick();
        }
        assertTrue(until.getAsBoolean());
        // The nanoTime difference over 1e9 gives seconds; for example, 6.2e9 ns is 6.2 s.
        return (System.nanoTime() - start) / 1e9;
    }

    /**
     * Counts how often one sound event was played in the client level.
     */
    static long sounds(Object sound) {
        return mc.level.sounds.stream().filter(s -> s.sound().equals(sound)).count();
    }

    @Test
    void clickingPreheatsIgnitesAndExplodesAndAPauseCancels() throws Exception {
        mc = TestGame.start(game);
        ServerPlayer alex = ExampleHost.joinWorld(true).level.players().stream().filter(p -> !p.local).findFirst().orElseThrow();
        SprayLibrary.equipExpression(0, FlexLibrary.getById(TntFlex.ID));
        TestGame.tap(ExampleHost.key("key.spraymod.open_wheel"));

        // More than 5.9 s of clicking passes before ignition, so the preheat takes about six
        // seconds.
        assertTrue(run(true, FlexManager::isTntIgnited) > 5.9);
        assertEquals(1, sounds(SoundEvents.TNT_PRIMED));
        // Index 0 records a tick seen not flashing and index 1 a tick seen flashing; both must be
        // set by the time the fuse passes 0.4.
        boolean[] flashSeen = new boolean[2];
        run(true, () -> {
            flashSeen[FlexManager.isTntFlashing() ? 1 : 0] = true;
            return FlexManager.getTntFuseProgress() > 0.4F;
        });
        assertTrue(flashSeen[0] && flashSeen[1]);
        assertTrue(mc.level.particles.contains(ParticleTypes.SMOKE));
        assertTrue(alex.received.stream().anyMatch(p -> p instanceof FlexS2CPayload f && f.tntIgnited() && f.tntFlashing()));

        // A pause longer than the 0.6 s grace puts the fuse out and empties the preheat.
        run(false, () -> !FlexManager.isTntIgnited());
        assertEquals(0.0F, FlexManager.getTntPreheatProgress());
        assertTrue(FlexManager.isActive(TntFlex.ID));

        run(true, FlexManager::isTntIgnited);
        // From re-ignition the fuse burns for more than 2.9 s before the explosion ends the flex.
        assertTrue(run(true, () -> !FlexManager.isActive()) > 2.9);
        assertEquals(1, sounds(SoundEvents.GENERIC_EXPLODE.value()));
        assertTrue(mc.level.particles.contains(ParticleTypes.EXPLOSION_EMITTER));
        // One more tick lets the explosion sound and the stop reach the other player.
        TestGame.ticks(1);
        assertTrue(alex.received.stream().anyMatch(p -> p instanceof ExpressionSoundS2CPayload s && s.soundType() == 3));
        assertTrue(alex.received.stream().filter(FlexS2CPayload.class::isInstance).reduce((a, b) -> b).get() instanceof FlexS2CPayload f && f.stop());
        // Every click in the whole run went to the flex, none to an attack.
        assertEquals(0, mc.attacks);
    }
}
