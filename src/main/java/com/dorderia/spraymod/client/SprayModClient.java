/*
 * Sets up the client side as a Fabric client initializer. It registers sounds, settings, key and
 * mouse input, networking, a relay and the renderers, then waits until the client has started to
 * load the spray and expression libraries on the client thread. After that, it drives the spray,
 * flex and effect managers at the end of every client tick.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.UiSounds;
import com.dorderia.spraymod.client.flex.FlexInput;
import com.dorderia.spraymod.client.flex.IceBlockFlexEffects;
import com.dorderia.spraymod.client.flex.TntFlexEffects;
import com.dorderia.spraymod.client.network.ClientFlexNetworking;
import com.dorderia.spraymod.client.network.ClientSprayNetworking;
import com.dorderia.spraymod.client.network.FirebaseRelay;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.flex.RemoteFlexManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class SprayModClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		UiSounds.register();
		FlexSounds.register();
		// Settings are loaded before the deferred library load, which reads whether the custom
		// spray folder is enabled.
		SpraySettings.load();
		FlexLibrary.load();
		SprayKeybinds.registerKeys();
		SprayInput.register();
		FlexInput.register();
		ClientFlexNetworking.register();
		ClientSprayNetworking.register();
		FirebaseRelay.register();
		MouseBlocker.register();

		SprayWheelRenderer.register();
		SprayWorldRenderer.register();
		SprayCooldownHud.register();

		// The library load is queued onto the client thread after startup, because it builds
		// config paths and entries through the running client instance.
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> client.execute(() -> {
			SprayLibrary.load();
			ExpressionLibrary.reload();
			System.out.println("Spray Library loaded after renderer startup");
		}));

		// Runs at the end of every client tick, so spray expiry and the flex effects advance once
		// per tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			SprayKeybinds.tick();
			SprayManager.tick();
			RemoteSprayManager.tick();
			FlexManager.tick();
			RemoteFlexManager.tick();
			TntFlexEffects.tick();
			IceBlockFlexEffects.tick();
		});

		System.out.println("Spray Mod client has started!");
	}
}
