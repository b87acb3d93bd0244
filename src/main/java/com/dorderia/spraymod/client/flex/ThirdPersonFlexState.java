/*
 * Carries flex values from render-state extraction to the later model and item-layer steps, keyed
 * by the render state object itself. The extraction hook clears a state, then marks it with the
 * flex id, spin angle and speed, preview flag, inspect style and animation progress. The arm and
 * item hooks then read those values back from the same object. Each getter returns a neutral
 * default when the state is unmarked: null id, zero, false or AIR_FLIP.
 */
package com.dorderia.spraymod.client.flex;

import com.dorderia.spraymod.flex.SwordInspectStyle;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.resources.Identifier;

public final class ThirdPersonFlexState {
	/**
	 * Keys are held weakly, so an entry goes away once its render state is no longer referenced
	 * elsewhere. The synchronized wrapper guards each single map call.
	 */
	private static final Map<ArmedEntityRenderState, FlexRenderValues> FLEX_STATES =
			Collections.synchronizedMap(new WeakHashMap<>());

	private ThirdPersonFlexState() {
	}

	/**
	 * After removal, isFlexState is false and every getter falls back to its default. Removing a
	 * key that is absent does nothing.
	 */
	public static void clear(ArmedEntityRenderState renderState) {
		FLEX_STATES.remove(renderState);
	}

	public static void mark(
			ArmedEntityRenderState renderState,
			Identifier flexId,
			float spinAngleDegrees,
			float spinSpeedDegreesPerSecond,
			boolean preview,
			SwordInspectStyle inspectStyle,
			float animationProgress
	) {
		// Replaces any earlier entry for this state with a fresh record. A null inspect style is
		// stored as AIR_FLIP, so getInspectStyle never returns null for a marked state.
		FLEX_STATES.put(renderState, new FlexRenderValues(
				flexId,
				spinAngleDegrees,
				spinSpeedDegreesPerSecond,
				preview,
				inspectStyle == null ? SwordInspectStyle.AIR_FLIP : inspectStyle,
				animationProgress
		));
	}

	/**
	 * Overload for flexes without sword data: it stores AIR_FLIP and an animation progress of 0.
	 */
	public static void mark(
			ArmedEntityRenderState renderState,
			Identifier flexId,
			float spinAngleDegrees,
			float spinSpeedDegreesPerSecond,
			boolean preview
	) {
		mark(renderState, flexId, spinAngleDegrees, spinSpeedDegreesPerSecond, preview,
				SwordInspectStyle.AIR_FLIP, 0.0F);
	}

	/**
	 * Only the presence of an entry matters here, not its contents.
	 */
	public static boolean isFlexState(ArmedEntityRenderState renderState) {
		return FLEX_STATES.containsKey(renderState);
	}

	public static Identifier getFlexId(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values == null
				? null
				: values.flexId();
	}

	public static float getSpinAngleDegrees(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values == null
				? 0.0F
				: values.spinAngleDegrees();
	}

	public static float getSpinSpeedDegreesPerSecond(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values == null
				? 0.0F
				: values.spinSpeedDegreesPerSecond();
	}

	public static boolean isPreview(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values != null && values.preview();
	}

	public static SwordInspectStyle getInspectStyle(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values == null ? SwordInspectStyle.AIR_FLIP : values.inspectStyle();
	}

	public static float getAnimationProgress(ArmedEntityRenderState renderState) {
		FlexRenderValues values = FLEX_STATES.get(renderState);
		return values == null ? 0.0F : values.animationProgress();
	}

	/**
	 * Immutable snapshot of one state's values. Each mark builds a new record rather than changing
	 * an old one.
	 */
	private record FlexRenderValues(
			Identifier flexId,
			float spinAngleDegrees,
			float spinSpeedDegreesPerSecond,
			boolean preview,
			SwordInspectStyle inspectStyle,
			float animationProgress
	) {
	}
}
