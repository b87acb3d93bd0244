/*
 * Plays the spray sound length chosen in SpraySettings at a world position, heard only on this
 * client, and does nothing when no level is loaded or sound is off.
 */
package com.dorderia.spraymod.client;

import com.dorderia.spraymod.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SpraySoundPlayer {
    /**
     * Fixed quiet volume for every spray sound, with pitch 1.0.
     */
    private static final float SPRAY_SOUND_VOLUME = 0.15F;

    private SpraySoundPlayer() {
    }

    public static void play(
            double x,
            double y,
            double z
    ) {
        Minecraft client = Minecraft.getInstance();

        // playLocalSound is called on the level, so no level means nothing can play.
        if (client.level == null || !SpraySettings.isSoundEnabled()) {
            return;
        }

        // The switch expression has no default, so adding a SoundLength constant without a
        // matching case stops compilation.
        SoundEvent selectedSound =
                switch (SpraySettings.getSoundLength()) {
                    case SHORT -> ModSounds.SPRAY_SHORT;
                    case NORMAL -> ModSounds.SPRAY_NORMAL;
                    case LONG -> ModSounds.SPRAY_LONG;
                };

        // playLocalSound plays only on this client and sends nothing to the server. The final
        // false asks for no distance-based delay.
        client.level.playLocalSound(
                x,
                y,
                z,
                selectedSound,
                SoundSource.PLAYERS,
                SPRAY_SOUND_VOLUME,
                1.0F,
                false
        );
    }
}
