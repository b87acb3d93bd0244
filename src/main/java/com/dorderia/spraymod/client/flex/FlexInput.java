package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.client.network.ClientExpressionSoundNetworking;
import com.dorderia.spraymod.client.network.ClientFlexNetworking;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Client input, spin sounds and network sync for the local flex: left clicks spin it instead of
 * attacking, and its start, state and stop are sent to other players.
 */
public final class FlexInput {
	/**
	 * The flex active at the end of the previous tick, or null. Comparing it with the current one
	 * catches every start and every end, whatever caused it.
	 */
	private static Identifier previousFlexId = null;

	private FlexInput() {
	}

	public static void register() {
		// Start of tick runs before the game handles the attack key later in the same tick, so
		// clicks drained here spin the flex and never attack.
		ClientTickEvents.START_CLIENT_TICK.register(client -> {
			if (!FlexManager.isActive()) {
				return;
			}

			while (client.options.keyAttack.consumeClick()) {
				FlexManager.triggerInspect();
			}
		});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (client.level != null && client.player != null && FlexManager.isActive()) {
				playSpinSounds(client);
			}

			syncNetwork();
		});
	}

	private static void playSpinSounds(Minecraft client) {
		// At most one sound of each kind per tick; further pulses wait in FlexManager.
		if (FlexManager.consumeGrassSoundPulse()) {
			playAndSend(
					client,
					SoundEvents.GRASS_STEP,
					ExpressionSoundNetworking.GRASS_STEP,
					FlexManager.getGrassSoundVolume(),
					FlexManager.getGrassSoundPitch()
			);
		}

		if (FlexManager.consumeSwooshSoundPulse()) {
			playAndSend(
					client,
					FlexSounds.FLEX_WIND_SWOOSH,
					ExpressionSoundNetworking.FLEX_SWOOSH,
					FlexManager.getSwooshSoundVolume(),
					FlexManager.getSwooshSoundPitch()
			);
		}
	}

	// Plays the sound at the player and sends the same volume and pitch to other players. The ice
	// effects use it too.
	static void playAndSend(
			Minecraft client,
			SoundEvent sound,
			int soundType,
			float volume,
			float pitch
	) {
		client.level.playLocalSound(
				client.player.getX(),
				client.player.getY(),
				client.player.getZ(),
				sound,
				SoundSource.PLAYERS,
				volume,
				pitch,
				false
		);
		ClientExpressionSoundNetworking.send(soundType, volume, pitch);
	}

	private static void syncNetwork() {
		Identifier flexId = FlexManager.getActiveFlexId();

		// A switch from one flex to another stops the old one before starting the new one.
		if (previousFlexId != null && !previousFlexId.equals(flexId)) {
			ClientFlexNetworking.sendStop();
		}

		if (flexId != null && !flexId.equals(previousFlexId)) {
			ClientFlexNetworking.sendStart(flexId, FlexManager.getSwordInspectStyle());
		} else if (flexId != null) {
			ClientFlexNetworking.sendState();
		}

		previousFlexId = flexId;
	}
}
