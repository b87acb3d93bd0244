/*
 * Defines the click and slider-tick interface sounds in the spraymod namespace and registers both
 * in the sound-event registry through register.
 */
package com.dorderia.spraymod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class UiSounds {
    public static final Identifier UI_CLICK_ID =
            Identifier.fromNamespaceAndPath("spraymod", "ui.click");

    public static final Identifier UI_SLIDER_TICK_ID =
            Identifier.fromNamespaceAndPath("spraymod", "ui.slider_tick");

    /**
     * Each event is built from the identifier it is later registered under, so the two always
     * match.
     */
    public static final SoundEvent UI_CLICK =
            SoundEvent.createVariableRangeEvent(UI_CLICK_ID);

    public static final SoundEvent UI_SLIDER_TICK =
            SoundEvent.createVariableRangeEvent(UI_SLIDER_TICK_ID);

    /**
     * Set only after both registrations have run, so any later call returns at once without
     * touching the registry.
     */
    private static boolean registered = false;

    private UiSounds() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                UI_CLICK_ID,
                UI_CLICK
        );

        Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                UI_SLIDER_TICK_ID,
                UI_SLIDER_TICK
        );

        registered = true;

        System.out.println("Registered Spray Mod UI sounds");
    }
}
