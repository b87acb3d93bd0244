package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.flex.FlexManager;

/**
 * Samples the local player's first-person hand frame from FlexManager's sword inspect.
 */
public final class SwordHandAnimation {
	private SwordHandAnimation() {
	}

	/**
	 * Idle gives no offset. The flip lifts the hand and pitches it up, the spin holds that, and the
	 * catch lowers it while it reaches out and recoils. A side of -1 mirrors X and the roll for
	 * the left hand.
	 */
	public static SwordHandFrame sample(float side) {
		// 0 at idle, rising through the flip, 1 over the spin and falling back through the catch.
		float lift = FlexManager.getSwordMotionBlend();
		// The reach goes out and back within the catch, peaking halfway.
		float reach = (float) Math.sin(FlexManager.getSwordReachProgress() * Math.PI);
		// Peaks at about 0.15 a third into the catch, so the recoil knocks the hand down by about
		// 0.045 and 6 degrees.
		float recoil = FlexManager.getSwordCatchRecoil();

		return new SwordHandFrame(
				side * (-0.06F * lift + 0.05F * reach),
				0.10F * lift + 0.06F * reach - 0.30F * recoil,
				-0.08F * reach + 0.20F * recoil,
				14.0F * lift + 6.0F * reach - 40.0F * recoil,
				side * (-8.0F * lift + 5.0F * reach)
		);
	}
}
