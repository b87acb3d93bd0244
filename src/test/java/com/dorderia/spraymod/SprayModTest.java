/*
 * Starts the mod once in a temporary game directory, then checks what that start registered. The
 * three spray sounds must sit in the sound registry under the spraymod namespace. The four
 * serverbound payload types must be registered and have server receivers, and the four clientbound
 * types must be registered. A second call to ExpressionSoundNetworking.register must not throw.
 */
package com.dorderia.spraymod;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.network.ExpressionSoundC2SPayload;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import com.dorderia.spraymod.network.FlexC2SPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;
import com.dorderia.spraymod.network.SprayPlaceC2SPayload;
import com.dorderia.spraymod.network.SprayPlaceS2CPayload;
import com.dorderia.spraymod.network.SprayRemoveC2SPayload;
import com.dorderia.spraymod.network.SprayRemoveS2CPayload;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SprayModTest {
    /**
     * A static TempDir field gives one directory that every test in the class shares.
     */
    @TempDir
    static Path gameDirectory;

    /** S1: the stand-in registries throw on a second registration, so a clean start means each once. */
    @Test
    void startRegistersSoundsPayloadTypesAndReceiversOnce() throws Exception {
        TestGame.start(gameDirectory);

        // assertSame, not assertEquals, so the registry must return the very object ModSounds
        // holds.
        assertSame(ModSounds.SPRAY_SHORT, BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("spraymod", "spray_short")));
        assertSame(ModSounds.SPRAY_NORMAL, BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("spraymod", "spray_normal")));
        assertSame(ModSounds.SPRAY_LONG, BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("spraymod", "spray_long")));
        for (CustomPacketPayload.Type<?> type : List.of(SprayPlaceC2SPayload.TYPE, SprayRemoveC2SPayload.TYPE,
                FlexC2SPayload.TYPE, ExpressionSoundC2SPayload.TYPE)) {
            // type::toString builds the failure message only when an assertion fails, naming the
            // payload type that is missing.
            assertTrue(PayloadTypeRegistry.serverboundPlay().has(type), type::toString);
            assertTrue(ServerPlayNetworking.hasReceiver(type), type::toString);
        }
        for (CustomPacketPayload.Type<?> type : List.of(SprayPlaceS2CPayload.TYPE, SprayRemoveS2CPayload.TYPE,
                FlexS2CPayload.TYPE, ExpressionSoundS2CPayload.TYPE)) {
            // For clientbound types only the registration is checked; no receiver is asserted.
            assertTrue(PayloadTypeRegistry.clientboundPlay().has(type), type::toString);
        }
        // The repeat guard FlexNetworking relies on.
        assertDoesNotThrow(ExpressionSoundNetworking::register);
    }
}
