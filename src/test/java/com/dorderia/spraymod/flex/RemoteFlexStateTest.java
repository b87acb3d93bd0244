/*
 * Calls RemoteFlexManager.update directly and reads the stored RemoteFlexState back. It checks
 * which values are clamped and when a state expires. The helper passes the same progress for
 * animation, TNT preheat and ice crack, and its negation for the TNT fuse, so one number tests
 * several clamps at once.
 */
package com.dorderia.spraymod.flex;

import static org.junit.jupiter.api.Assertions.*;

import com.dorderia.spraymod.expression.flex.IceBlockFlex;
import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** RemoteFlexState's clamps, and the two-second timeout that each update restarts. */
class RemoteFlexStateTest {
    static void update(UUID player, float spinSpeed, float progress) {
        RemoteFlexManager.update(player, IceBlockFlex.ID, SwordInspectStyle.AIR_FLIP, SwordFlexMaterial.IRON,
                SwordFlexColour.BLUE, -450.0F, spinSpeed, progress, progress, -progress, false, false, progress);
    }

    @Test
    void progressIsClampedButSpinIsNot() {
        UUID player = UUID.randomUUID();
        // A progress of 3.0 must clamp to 1.0, and its negation, −3.0, to 0.0. The angle −450 and
        // the spin 5000 must pass unchanged.
        update(player, 5000.0F, 3.0F);
        RemoteFlexState state = RemoteFlexManager.get(player);
        assertEquals(-450.0F, state.getCalculatedSpinAngleDegrees());
        assertEquals(5000.0F, state.getCalculatedSpinSpeedDegreesPerSecond());
        assertEquals(1.0F, state.getAnimationProgress());
        assertEquals(1.0F, state.getTntPreheatProgress());
        assertEquals(0.0F, state.getTntFuseProgress());
        assertEquals(1.0F, state.getIceCrackProgress());
        // Full crack progress maps to the last stage, 9.
        assertEquals(9, state.getIceCrackStage());
    }

    @Test
    void aStateTimesOutTwoSecondsAfterItsLastUpdate() throws Exception {
        UUID quiet = UUID.randomUUID();
        UUID talking = UUID.randomUUID();
        update(quiet, 0.0F, 0.0F);
        update(talking, 0.0F, 0.0F);
        // After 1.5 s, only the talking player is updated. Its two-second timer restarts while the
        // quiet player's timer keeps running.
        Thread.sleep(1500);
        update(talking, 10.0F, 0.5F);
        RemoteFlexManager.tick();
        assertTrue(RemoteFlexManager.get(quiet).isActive());
        Thread.sleep(600);
        // At about 2.1 s, the quiet state has passed two seconds and the tick removes it. The
        // talking state is only 0.6 s old, so it stays with the new speed.
        RemoteFlexManager.tick();
        assertNull(RemoteFlexManager.get(quiet));
        assertEquals(10.0F, RemoteFlexManager.get(talking).getCalculatedSpinSpeedDegreesPerSecond());
    }
}
