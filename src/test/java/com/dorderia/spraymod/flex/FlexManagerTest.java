/*
 * Exercises the local flex logic through FlexManager's static calls: activating a flex, inspect
 * clicks and ticks. Each test checks one part: spin speed, TNT preheat, ice cracking, or the sword
 * inspect sequence. The game is started once for the whole class. Every step sleeps 35 ms, past
 * the 33 ms cap, so each update adds exactly 0.033 s. The expected values below are worked from
 * that step.
 */
package com.dorderia.spraymod.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.TestGame;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.SwordFlex;
import com.dorderia.spraymod.expression.flex.TntFlex;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FlexManager's rules. Its time is real time capped at 33 ms per update, so each step sleeps 35 ms
 * and then clicks or ticks once: exactly 0.033 s of flex time.
 */
class FlexManagerTest {
    @TempDir
    static Path game;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start(game);
    }

    /**
     * Each iteration produces one update: an inspect click when click is true, and a plain tick
     * otherwise.
     */
    static void steps(int count, boolean click) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(35);
            if (click) {
                FlexManager.triggerInspect();
            } else {
                FlexManager.tick();
            }
        }
    }

    @Test
    void clicksStackSpinThatDecaysAndAStallCountsAs33Ms() throws Exception {
        FlexManager.activate(GrassBlockFlex.ID);
        FlexManager.triggerInspect();
        FlexManager.triggerInspect();
        // Two quick clicks give 720 °/s, so the clicks add up.
        assertEquals(720.0F, FlexManager.getSpinSpeedDegreesPerSecond(), 1.0F);
        steps(15, false);
        float speed = FlexManager.getSpinSpeedDegreesPerSecond();
        // The spin decays exponentially at a rate of 1.45 per second. 15 ticks make 0.495 s, so
        // the speed is 720·e^(−0.718) ≈ 351 °/s.
        assertEquals(720.0 * Math.exp(-1.45 * 0.495), speed, 8.0);
        // There is no tick after the 300 ms stall, yet the next read must have decayed by only one
        // capped 0.033 s. For example, about 351 becomes 351·e^(−0.048) ≈ 335.
        Thread.sleep(300);
        assertEquals(speed * Math.exp(-1.45 * 0.033), FlexManager.getSpinSpeedDegreesPerSecond(), 1.0);

        // An unknown id leaves the running flex as it is.
        FlexManager.activate(Identifier.fromNamespaceAndPath("spraymod", "nothing"));
        assertTrue(FlexManager.isActive(GrassBlockFlex.ID));
        // A speed still above 300 shows that the spin, and not only the flex id, survived the
        // unknown activation.
        assertTrue(FlexManager.getSpinSpeedDegreesPerSecond() > 300.0F);
    }

    @Test
    void tntPreheatGrowsWhileClickingLastsTheGraceThenDrains() throws Exception {
        FlexManager.activate(TntFlex.ID);
        // 30 clicks make 0.99 s of clicking. A progress of 0.99 / 6 ≈ 0.165 means preheat fills at
        // 1/6 per second.
        steps(30, true);
        float clicked = FlexManager.getTntPreheatProgress();
        assertEquals(0.99F / 6.0F, clicked, 0.01F);
        steps(15, false);
        float grace = FlexManager.getTntPreheatProgress();
        // 15 ticks are 0.495 s, still inside the 0.6 s grace. Progress must keep rising, by more
        // than 0.05, which is 0.3 s worth of growth.
        assertTrue(grace > clicked + 0.05F, "still counts as clicking within 0.6 s");
        steps(8, false);
        // Of the next 8 ticks, about 0.099 s still count as clicking and 0.165 s drain at 2.5
        // times the fill rate. The change is (0.099 − 0.4125) / 6 ≈ −0.052.
        assertEquals(grace + (0.099F - 0.165F * 2.5F) / 6.0F, FlexManager.getTntPreheatProgress(), 0.02F);
        steps(20, false);
        // 20 more ticks drain the preheat to exactly zero, not below it, without igniting the TNT.
        assertEquals(0.0F, FlexManager.getTntPreheatProgress());
        assertFalse(FlexManager.isTntIgnited());
    }

    @Test
    void iceCracksOnlyAbove900AndHealsBelow() throws Exception {
        FlexManager.activate(IceBlockFlex.ID);
        FlexManager.triggerInspect();
        FlexManager.triggerInspect();
        steps(10, false);
        // Two clicks give 720 °/s, under the 900 threshold, so no cracking builds up.
        assertEquals(0.0F, FlexManager.getIceCrackProgress());
        while (FlexManager.getIceCrackStage() < 1) {
            steps(1, true);
        }
        // A crack pulse can be consumed once. The second read finds it cleared.
        assertTrue(FlexManager.consumeIceCrackPulse());
        assertFalse(FlexManager.consumeIceCrackPulse());
        // The spin is allowed to decay to just under 880, below the threshold, before healing is
        // measured.
        while (FlexManager.getSpinSpeedDegreesPerSecond() > 880.0F) {
            steps(1, false);
        }
        float cracked = FlexManager.getIceCrackProgress();
        steps(10, false);
        // 10 ticks are 0.33 s of healing at 0.16 per second: a drop of about 0.053.
        assertEquals(cracked - 0.16F * 0.33F, FlexManager.getIceCrackProgress(), 0.005F);
        assertTrue(FlexManager.isActive(IceBlockFlex.ID));
    }

    @Test
    void swordInspectRunsFlipSpinCatchAndRestartsOnAClick() throws Exception {
        FlexManager.activate(SwordFlex.ID);
        assertEquals(SwordInspectState.IDLE, FlexManager.getSwordInspectState());
        FlexManager.triggerInspect();
        while (FlexManager.getSwordInspectState() != SwordInspectState.SPIN) {
            steps(1, false);
        }
        // A click during SPIN restarts the sequence at FLIP.
        FlexManager.triggerInspect();
        assertEquals(SwordInspectState.FLIP, FlexManager.getSwordInspectState());
        List<SwordInspectState> seen = new ArrayList<>(List.of(SwordInspectState.FLIP));
        int count = 0;
        // States are recorded only when they change, so the list shows the order the states come
        // in.
        while (seen.get(seen.size() - 1) != SwordInspectState.IDLE) {
            steps(1, false);
            count++;
            // The sword's inspect must never raise the grass sound pulse.
            assertFalse(FlexManager.consumeGrassSoundPulse());
            SwordInspectState state = FlexManager.getSwordInspectState();
            if (state != seen.get(seen.size() - 1)) {
                seen.add(state);
            }
        }
        assertEquals(List.of(SwordInspectState.FLIP, SwordInspectState.SPIN, SwordInspectState.CATCH, SwordInspectState.IDLE), seen);
        // 2.38 s / 0.033 s ≈ 72 steps, allowing a 2-step tolerance either way.
        assertEquals(73, count, 2, "2.38 s in 33 ms steps");
        assertTrue(FlexManager.isActive(SwordFlex.ID));
    }
}
