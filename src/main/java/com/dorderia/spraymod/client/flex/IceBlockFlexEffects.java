package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only sounds and particles for the ice flex, driven once per tick by pulses and state from
 * FlexManager.
 */
public final class IceBlockFlexEffects {
	private static final Random RANDOM = new Random();

	private IceBlockFlexEffects() {
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.getInstance();

		// Unlike the TNT explosion, the shatter leaves nothing lingering, so with no world or
		// player there is nothing to drop.
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}

		// Each new crack stage plays one crack, louder and higher as the stage rises: stage 1
		// gives volume 0.45 and pitch 0.95, stage 9 gives 0.85 and 1.43. It is played locally and
		// also sent with the same volume and pitch.
		if (FlexManager.consumeIceCrackPulse()) {
			int stage = FlexManager.getIceCrackStage();
			float volume = 0.40F + stage * 0.05F;
			float pitch = 0.89F + stage * 0.06F;

			FlexInput.playAndSend(minecraft, SoundEvents.GLASS_HIT, ExpressionSoundNetworking.ICE_CRACK, volume, pitch);

			spawnChips(minecraft, TntFlexEffects.getHeldPosition(minecraft), 2 + stage / 3);
		}

		// The shatter pulse stays pending after the flex has ended, so it is still consumed here.
		if (FlexManager.consumeIceShatterPulse()) {
			shatter(minecraft);
		}
	}

	private static void spawnChips(Minecraft minecraft, Vec3 position, int count) {
		for (int index = 0; index < count; index++) {
			minecraft.level.addParticle(
					ParticleTypes.ITEM_SNOWBALL,
					position.x + (RANDOM.nextDouble() - 0.5) * 0.2,
					position.y + (RANDOM.nextDouble() - 0.5) * 0.2,
					position.z + (RANDOM.nextDouble() - 0.5) * 0.2,
					0.0,
					0.0,
					0.0
			);
		}
	}

	private static void shatter(Minecraft minecraft) {
		Vec3 position = TntFlexEffects.getHeldPosition(minecraft);

		FlexInput.playAndSend(minecraft, SoundEvents.GLASS_BREAK, ExpressionSoundNetworking.ICE_SHATTER, 1.0F, 0.9F);

		spawnChips(minecraft, position, 24);

		// Snowflakes fly out at up to 0.07 per tick on each axis, lifted by 0.02.
		for (int index = 0; index < 16; index++) {
			minecraft.level.addParticle(
					ParticleTypes.SNOWFLAKE,
					position.x,
					position.y,
					position.z,
					(RANDOM.nextDouble() - 0.5) * 0.14,
					(RANDOM.nextDouble() - 0.5) * 0.14 + 0.02,
					(RANDOM.nextDouble() - 0.5) * 0.14
			);
		}
	}
}
