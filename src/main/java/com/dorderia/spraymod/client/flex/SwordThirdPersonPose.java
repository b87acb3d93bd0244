package com.dorderia.spraymod.client.flex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Third-person sword inspect, driven only by the overall progress so it serves local, remote and
 * preview players alike. The phases match FlexManager: flip below 0.24, spin below 0.76, then
 * catch.
 */
public final class SwordThirdPersonPose {
	private SwordThirdPersonPose() {
	}

	public static void applyArm(ModelPart arm, float sideSign, float progress) {
		float lift = lift(progress);
		float reach = reach(progress);

		// -sideSign turns the arm inward for either side, as in the plain flex hold.
		arm.xRot = armPitch(progress);
		arm.yRot = -sideSign * (0.12F + 0.28F * lift);
		arm.zRot = -sideSign * (0.06F + 0.10F * reach);
	}

	/**
	 * Works in the held-item frame, where local Y points out of the front of the arm and local Z
	 * back up the arm toward the shoulder.
	 */
	public static void applyItem(PoseStack poseStack, float sideSign, float progress) {
		float pitch = armPitch(progress);
		// The toss rises 0.7 through the flip, arcs 0.15 higher over the spin and falls back
		// through the catch.
		float height = lift(progress) * 0.7F + (float) Math.sin(phase(progress, 0.24F, 0.76F) * Math.PI) * 0.15F;

		// World up in this frame for the arm's pitch, so the toss goes straight up. For example,
		// a pitch of -40 degrees gives (0, 0.64, 0.77).
		poseStack.translate(0.0F, -(float) Math.sin(pitch) * height, (float) Math.cos(pitch) * height);
		// Two full turns end over end, eased so the sword is still at both ends of the inspect.
		poseStack.mulPose(Axis.XP.rotationDegrees(smoothStep(progress) * 720.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(sideSign * recoil(progress) * 60.0F));
	}

	// -0.35 radians at rest. The toss raises the arm to -1.25, the reach lifts it 0.3 more and
	// the recoil knocks it down by up to about 0.23.
	private static float armPitch(float progress) {
		return -0.35F - 0.9F * lift(progress) - 0.3F * reach(progress) + 1.5F * recoil(progress);
	}

	// As FlexManager's motion blend: rising through the flip, 1 over the spin, falling through
	// the catch. Each term is flat outside its own phase.
	private static float lift(float progress) {
		return smoothStep(phase(progress, 0.0F, 0.24F)) - smoothStep(phase(progress, 0.76F, 1.0F));
	}

	// Out and back within the catch, from FlexManager's eased reach progress.
	private static float reach(float progress) {
		return (float) Math.sin(smoothStep(phase(progress, 0.76F, 1.0F)) * Math.PI);
	}

	// FlexManager's catch recoil: zero at both ends of the catch, peaking early.
	private static float recoil(float progress) {
		float catchProgress = phase(progress, 0.76F, 1.0F);
		return (float) Math.sin(catchProgress * Math.PI) * (1.0F - catchProgress) * 0.26F;
	}

	// Progress rescaled to 0..1 within one phase, clamped outside it.
	private static float phase(float progress, float start, float end) {
		return Math.max(0.0F, Math.min(1.0F, (progress - start) / (end - start)));
	}

	private static float smoothStep(float value) {
		float clamped = Math.max(0.0F, Math.min(1.0F, value));
		return clamped * clamped * (3.0F - 2.0F * clamped);
	}
}
