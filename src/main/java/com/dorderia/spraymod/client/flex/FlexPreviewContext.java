package com.dorderia.spraymod.client.flex;

import net.minecraft.resources.Identifier;

/**
 * Marks the span in which the library extracts the local player for a flex preview, so the
 * render-state mixin shows the previewed flex instead of the live one. Only the render thread
 * uses it.
 */
public final class FlexPreviewContext {
	/**
	 * Null outside begin and end.
	 */
	private static Identifier previewFlexId = null;

	private FlexPreviewContext() {
	}

	public static void begin(Identifier flexId) {
		previewFlexId = flexId;
	}

	public static void end() {
		previewFlexId = null;
	}

	public static boolean isActive() {
		return previewFlexId != null;
	}

	public static Identifier getPreviewFlexId() {
		return previewFlexId;
	}

	// One full turn every 6000 ms, the 60 degrees per second the render-state mixin gives a
	// preview. For example, 1500 ms into the cycle gives 90 degrees.
	public static float getPreviewSpinAngleDegrees() {
		return (System.currentTimeMillis() % 6000L) / 6000.0F * 360.0F;
	}

	// One inspect every 3.4 s: 2.38 s of motion, FlexManager's inspect length, then about a
	// second held at 1, which poses the same as 0.
	public static float getPreviewSwordAnimationProgress() {
		float seconds = (System.currentTimeMillis() % 3400L) / 1000.0F;
		return Math.min(1.0F, seconds / 2.38F);
	}
}
