/*
 * Defines three spray sound events (short, normal and long) in the spraymod namespace and
 * registers all of them in the sound-event registry when register is called.
 */
package com.dorderia.spraymod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class ModSounds {
    private static final Identifier SPRAY_SHORT_ID = Identifier.fromNamespaceAndPath("spraymod", "spray_short");
    private static final Identifier SPRAY_NORMAL_ID = Identifier.fromNamespaceAndPath("spraymod", "spray_normal");
    private static final Identifier SPRAY_LONG_ID = Identifier.fromNamespaceAndPath("spraymod", "spray_long");

    /**
     * Variable-range events let the hearing distance follow the volume they are played at.
     */
    public static final SoundEvent SPRAY_SHORT = SoundEvent.createVariableRangeEvent(SPRAY_SHORT_ID);
    public static final SoundEvent SPRAY_NORMAL = SoundEvent.createVariableRangeEvent(SPRAY_NORMAL_ID);
    public static final SoundEvent SPRAY_LONG = SoundEvent.createVariableRangeEvent(SPRAY_LONG_ID);

    /**
     * There is no registered flag here, unlike FlexSounds, so this must run only once.
     * SprayMod.onInitialize calls it first at start-up.
     */
    public static void register() {
        Registry.register(BuiltInRegistries.SOUND_EVENT, SPRAY_SHORT_ID, SPRAY_SHORT);
        Registry.register(BuiltInRegistries.SOUND_EVENT, SPRAY_NORMAL_ID, SPRAY_NORMAL);
        Registry.register(BuiltInRegistries.SOUND_EVENT, SPRAY_LONG_ID, SPRAY_LONG);

        System.out.println("Registered Spray Mod sounds");
    }
}
