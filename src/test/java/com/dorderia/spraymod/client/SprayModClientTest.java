/*
 * Checks that running the common and then the client initializer on a fresh game directory sets up
 * the client side of the mod. It binds the wheel and library keys, registers three sounds, two HUD
 * element ids and four client payload receivers, writes the settings file and fills the flex
 * library. It then shows that the spray library stays empty after the client-started event until
 * the client has ticked once. After that tick the one built-in spray is listed and sits in slot 0.
 */
package com.dorderia.spraymod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorderia.spraymod.SprayMod;
import com.dorderia.spraymod.expression.flex.GrassBlockFlex;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;
import com.dorderia.spraymod.network.SprayPlaceS2CPayload;
import com.dorderia.spraymod.network.SprayRemoveS2CPayload;
import com.mojang.blaze3d.platform.InputConstants;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C1: the client entry point registers its parts; the libraries wait for the started client. */
class SprayModClientTest {
    @TempDir
    static Path game;

    @Test
    void startRegistersPartsAndLoadsLibrariesOnceStarted() {
        Minecraft client = Minecraft.getInstance();
        // The game directory must point at the temporary folder before initializing, so the config
        // file checked below is written there.
        client.gameDirectory = game.toFile();
        // Common setup runs before client setup, the same order Fabric uses for its main and
        // client entrypoints.
        new SprayMod().onInitialize();
        new SprayModClient().onInitializeClient();

        assertEquals(InputConstants.KEY_V, ExampleHost.key("key.spraymod.open_wheel").getKey());
        assertEquals(InputConstants.KEY_K, ExampleHost.key("key.spraymod.open_library").getKey());
        for (String sound : List.of("ui.click", "ui.slider_tick", "flex.wind_swoosh")) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id(sound)), sound);
        }
        for (String hud : List.of("spray_wheel", "cooldown_hud")) {
            // Adding a HUD element under an id that is already taken throws
            // IllegalArgumentException, so the throw is what proves each id was registered.
            assertThrows(IllegalArgumentException.class, () -> HudElementRegistry.addLast(id(hud), (graphics, delta) -> { }), hud);
        }
        assertTrue(ClientPlayNetworking.hasReceiver(SprayPlaceS2CPayload.TYPE));
        assertTrue(ClientPlayNetworking.hasReceiver(SprayRemoveS2CPayload.TYPE));
        assertTrue(ClientPlayNetworking.hasReceiver(ExpressionSoundS2CPayload.TYPE));
        assertTrue(ClientPlayNetworking.hasReceiver(FlexS2CPayload.TYPE));
        assertTrue(Files.exists(game.resolve("config/spraymod.properties")));
        assertTrue(FlexLibrary.getById(GrassBlockFlex.ID) != null);

        // The spray library waits for client-started, and then for the client thread.
        assertTrue(SprayLibrary.getAvailableSprays().isEmpty());
        // Firing the event by hand does not load the sprays yet, because the load is queued for
        // the client thread; the list stays empty until the tick below runs it.
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        assertTrue(SprayLibrary.getAvailableSprays().isEmpty());
        client.tick();
        // Exactly one bundled spray, spray1, is found, and it is equipped in slot 0 by default.
        assertEquals(List.of(id("textures/sprays/spray1.png")), SprayLibrary.getAvailableSprays());
        assertEquals(id("textures/sprays/spray1.png"), SprayLibrary.getEquippedSpray(0));
    }

    /**
     * Builds an id in the mod's "spraymod" namespace, so each check above needs only the path.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("spraymod", path);
    }
}
