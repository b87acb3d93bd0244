/*
 * Defines the flex wind swoosh sound event in the spraymod namespace and adds it to the
 * sound-event registry through register. The guard means only the first successful call registers
 * it.
 */
package com.dorderia.spraymod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class FlexSounds {
    public static final Identifier FLEX_WIND_SWOOSH_ID =
            Identifier.fromNamespaceAndPath("spraymod", "flex.wind_swoosh");

    public static final SoundEvent FLEX_WIND_SWOOSH =
            SoundEvent.createVariableRangeEvent(FLEX_WIND_SWOOSH_ID);

    /**
     * Set only after Registry.register returns. If that call throws, the flag stays false and a
     * later call tries again.
     */
    private static boolean registered = false;

    private FlexSounds() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                FLEX_WIND_SWOOSH_ID,
                FLEX_WIND_SWOOSH
        );

        registered = true;

        System.out.println("Registered Spray Mod Flex sounds");
    }
}
