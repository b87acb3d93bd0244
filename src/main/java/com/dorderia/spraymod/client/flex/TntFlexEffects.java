/*
 * Runs the client-side sound and particle effects of a held TNT flex, once per call to tick. It
 * polls ignite and explosion pulses from FlexManager and plays each sound locally. It also hands
 * the same sound, volume and pitch to ClientExpressionSoundNetworking. While ignited it spawns
 * fuse particles that thicken as the fuse progresses. An explosion starts a 12-tick lingering
 * phase whose countdown and centre live in static fields shared across calls. Every effect
 * position comes from getHeldPosition, an estimate of where the held block sits in front of the
 * player.
 */
package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.client.network.ClientExpressionSoundNetworking;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

public final class TntFlexEffects {
	private static final Random RANDOM = new Random();

	/**
	 * Remaining ticks of the lingering smoke; 0 means none is running. The centre is fixed when
	 * the blast starts, so the smoke stays put if the player moves.
	 */
	private static int lingeringExplosionTicks = 0;
	private static Vec3 lingeringExplosionCentre = Vec3.ZERO;

	private TntFlexEffects() {
	}

	public static void tick() {
		Minecraft minecraft = Minecraft.getInstance();

		// Resetting here stops a blast that was in progress when the world was left from carrying
		// over into the next world.
		if (minecraft.level == null || minecraft.player == null) {
			lingeringExplosionTicks = 0;
			lingeringExplosionCentre = Vec3.ZERO;
			return;
		}

		if (FlexManager.consumeTntIgnitePulse()) {
			minecraft.level.playLocalSound(
					minecraft.player.getX(),
					minecraft.player.getY(),
					minecraft.player.getZ(),
					SoundEvents.TNT_PRIMED,
					SoundSource.PLAYERS,
					0.8F,
					1.0F,
					false
			);
			ClientExpressionSoundNetworking.send(ExpressionSoundNetworking.TNT_PRIMED, 0.8F, 1.0F);
		}

		if (FlexManager.isTntIgnited()) {
			spawnFuseParticles(minecraft);
		}

		// beginExplosion sets the counter to 12, and the block below then runs the first lingering
		// tick in this same call.
		if (FlexManager.consumeTntExplosionPulse()) {
			beginExplosion(minecraft);
		}

		// The decrement comes after the spawn, so counters 12 down to 1 are processed, giving ages
		// 0 to 11.
		if (lingeringExplosionTicks > 0) {
			tickLingeringExplosion(minecraft);
			lingeringExplosionTicks--;
		}
	}

	// Approximate position of the held block, slightly in front of the eyes on the main-hand side.
	static Vec3 getHeldPosition(Minecraft minecraft) {
		Vec3 look = minecraft.player.getViewVector(1.0F).normalize();
		// Crossing look with world up gives the player's right-hand direction. When looking
		// straight up or down the two are parallel and the result is near zero, so a fixed x axis
		// is used instead.
		Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));

		if (right.lengthSqr() < 0.0001) {
			right = new Vec3(1.0, 0.0, 0.0);
		} else {
			right = right.normalize();
		}

		// Left-handed players get the sideways offset mirrored.
		double sideSign = minecraft.player.getMainArm() == HumanoidArm.LEFT
				? -1.0
				: 1.0;

		// From the eyes: 0.63 forward, 0.31 to the main-hand side, then 0.25 down.
		return minecraft.player.getEyePosition()
				.add(look.scale(0.63))
				.add(right.scale(0.31 * sideSign))
				.add(0.0, -0.25, 0.0);
	}

	private static void spawnFuseParticles(Minecraft minecraft) {
		float fuse = FlexManager.getTntFuseProgress();
		Vec3 position = getHeldPosition(minecraft);

		// Smoke thickens with fuse progress. For example, fuse 0.6 gives 3 puffs, 0.9 gives 4, and
		// anything up to 0.25 gives 1.
		int smokeCount = fuse > 0.82F ? 4 : fuse > 0.52F ? 3 : fuse > 0.25F ? 2 : 1;
		for (int index = 0; index < smokeCount; index++) {
			double dx = (RANDOM.nextDouble() - 0.5) * 0.035;
			double dz = (RANDOM.nextDouble() - 0.5) * 0.035;

			minecraft.level.addParticle(
					ParticleTypes.SMOKE,
					position.x + dx,
					position.y + (index * 0.025),
					position.z + dz,
					dx * 0.15,
					0.018 + (fuse * 0.022),
					dz * 0.15
			);
		}

		// The flame interval shrinks as the fuse burns: fuse 0.2 gives (long) 6.8 = 6 ticks, and
		// fuse 1.0 gives 2. The max keeps it at least 1, so the modulo never divides by zero.
		long flameInterval = Math.max(1, (long) (8.0F - (fuse * 6.0F)));
		if (fuse > 0.15F && minecraft.level.getGameTime() % flameInterval == 0L) {
			minecraft.level.addParticle(
					ParticleTypes.FLAME,
					position.x,
					position.y,
					position.z,
					0.0,
					0.012 + (fuse * 0.010),
					0.0
			);
		}

		// Sparks appear only above 0.72 and on even game ticks.
		if (fuse > 0.72F && minecraft.level.getGameTime() % 2L == 0L) {
			minecraft.level.addParticle(
					ParticleTypes.ELECTRIC_SPARK,
					position.x,
					position.y,
					position.z,
					(RANDOM.nextDouble() - 0.5) * 0.08,
					RANDOM.nextDouble() * 0.05,
					(RANDOM.nextDouble() - 0.5) * 0.08
			);
		}
	}

	private static void beginExplosion(Minecraft minecraft) {
		lingeringExplosionCentre = getHeldPosition(minecraft);
		// This 12 must match the 12 in tickLingeringExplosion, which derives age from it.
		lingeringExplosionTicks = 12;

		minecraft.level.playLocalSound(
				minecraft.player.getX(),
				minecraft.player.getY(),
				minecraft.player.getZ(),
				SoundEvents.GENERIC_EXPLODE.value(),
				SoundSource.PLAYERS,
				1.15F,
				0.95F,
				false
		);
		ClientExpressionSoundNetworking.send(ExpressionSoundNetworking.TNT_EXPLODE, 1.15F, 0.95F);

		minecraft.level.addParticle(
				ParticleTypes.EXPLOSION_EMITTER,
				lingeringExplosionCentre.x,
				lingeringExplosionCentre.y,
				lingeringExplosionCentre.z,
				0.0,
				0.0,
				0.0
		);

		// The immediate ring has radius 0.16. The rings at ages 2 and 5 widen to 0.24 and 0.34, so
		// the shockwave appears to expand.
		spawnBurst(minecraft, lingeringExplosionCentre, 44, true);
		spawnShockwave(minecraft, lingeringExplosionCentre, 24, 0.16);
	}

	private static void tickLingeringExplosion(Minecraft minecraft) {
		// The first call sees counter 12, so age 0 and lifeRatio 0. The last sees counter 1, so
		// age 11 and lifeRatio about 0.92.
		int age = 12 - lingeringExplosionTicks;
		float lifeRatio = age / 12.0F;

		// Eight puffs while the counter is 12 to 8, then five.
		int smokeCount = lingeringExplosionTicks > 7 ? 8 : 5;

		for (int index = 0; index < smokeCount; index++) {
			Vec3 direction = randomUnitVector();
			// Puffs start near the centre and spread and speed up as lifeRatio grows.
			double speed = 0.018 + (lifeRatio * 0.020);

			minecraft.level.addParticle(
					index % 3 == 0 ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.LARGE_SMOKE,
					lingeringExplosionCentre.x + direction.x * lifeRatio * 0.12,
					lingeringExplosionCentre.y + direction.y * lifeRatio * 0.08,
					lingeringExplosionCentre.z + direction.z * lifeRatio * 0.12,
					direction.x * speed,
					0.018 + Math.abs(direction.y) * 0.020,
					direction.z * speed
			);
		}

		// Embers appear for counters 12 to 5, which is the first eight ticks.
		if (lingeringExplosionTicks > 4) {
			int emberCount = 4;

			for (int index = 0; index < emberCount; index++) {
				Vec3 direction = randomUnitVector();

				minecraft.level.addParticle(
						index % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.ASH,
						lingeringExplosionCentre.x,
						lingeringExplosionCentre.y,
						lingeringExplosionCentre.z,
						direction.x * 0.025,
						0.015 + RANDOM.nextDouble() * 0.025,
						direction.z * 0.025
				);
			}
		}

		if (age == 2 || age == 5) {
			spawnShockwave(
					minecraft,
					lingeringExplosionCentre,
					28,
					age == 2 ? 0.24 : 0.34
			);
		}
	}

	private static void spawnBurst(
			Minecraft minecraft,
			Vec3 position,
			int count,
			boolean includeFlames
	) {
		for (int index = 0; index < count; index++) {
			Vec3 direction = randomUnitVector();
			double speed = 0.035 + RANDOM.nextDouble() * 0.085;

			// With flames on, indices divisible by 3 are flames, other even ones large smoke, and
			// odd ones ash. For example, 0 is flame, 1 ash, 2 smoke and 3 flame.
			minecraft.level.addParticle(
					includeFlames && index % 3 == 0
							? ParticleTypes.FLAME
							: index % 2 == 0
							? ParticleTypes.LARGE_SMOKE
							: ParticleTypes.ASH,
					position.x,
					position.y,
					position.z,
					direction.x * speed,
					direction.y * speed + 0.018,
					direction.z * speed
			);
		}
	}

	private static void spawnShockwave(
			Minecraft minecraft,
			Vec3 position,
			int count,
			double radius
	) {
		for (int index = 0; index < count; index++) {
			// Evenly spaced angles on a horizontal circle; a count of 24 gives 15-degree steps.
			double angle = (double) index / count * Math.PI * 2.0;
			double x = Math.cos(angle);
			double z = Math.sin(angle);

			minecraft.level.addParticle(
					ParticleTypes.CLOUD,
					position.x + x * radius,
					position.y,
					position.z + z * radius,
					x * 0.035,
					0.002,
					z * 0.035
			);
		}
	}

	private static Vec3 randomUnitVector() {
		double x = RANDOM.nextDouble() * 2.0 - 1.0;
		double y = RANDOM.nextDouble() * 2.0 - 1.0;
		double z = RANDOM.nextDouble() * 2.0 - 1.0;

		Vec3 vector = new Vec3(x, y, z);

		// A near-zero vector cannot be normalized, so straight up is returned instead.
		if (vector.lengthSqr() < 0.0001) {
			return new Vec3(0.0, 1.0, 0.0);
		}

		return vector.normalize();
	}
}
