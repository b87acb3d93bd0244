/*
 * Carries expression sounds between players on the client. An outgoing sound goes as a server
 * payload when the server accepts that type, and as a relay event otherwise. An incoming sound
 * arrives either as a server payload naming an entity id or as a relay event naming a player UUID.
 * Both paths look up that player in the current level and end in playSoundAt, which maps the
 * shared sound codes to sound events and plays them locally at the player's position.
 */
package com.dorderia.spraymod.client.network;

import com.google.gson.JsonObject;
import com.dorderia.spraymod.FlexSounds;
import com.dorderia.spraymod.network.ExpressionSoundC2SPayload;
import com.dorderia.spraymod.network.ExpressionSoundNetworking;
import com.dorderia.spraymod.network.ExpressionSoundS2CPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side networking for expression sounds. The local client reports which sound it plays via
 * {@link #send} and reacts to remote reports by playing the sound at that player's position.
 */
public final class ClientExpressionSoundNetworking {
    /**
     * Once set it stays true; nothing in this class resets it.
     */
    private static boolean registered = false;

    private ClientExpressionSoundNetworking() {
    }

    /**
     * Wires up the receive side. Guarded so it only ever registers once.
     */
    public static void register() {
        if (registered) {
            return;
        }

        registered = true;

        // Packets arrive off the main thread, so playback is handed to the client thread through
        // execute.
        ClientPlayNetworking.registerGlobalReceiver(
                ExpressionSoundS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> playRemote(payload))
        );

        FirebaseRelay.addEventHandler(ClientExpressionSoundNetworking::handleRelayEvent);
    }

    /**
     * Reports a sound played by this player. Uses the server packet when the server accepts it,
     * otherwise falls back to the relay if it is available.
     *
     * @param soundType   which sound is playing
     * @param volume      current volume multiplier
     * @param pitch       current pitch
     */
    public static void send(int soundType, float volume, float pitch) {
        // The server path takes priority; the relay is used only when the server cannot receive
        // this payload type.
        if (ClientPlayNetworking.canSend(ExpressionSoundC2SPayload.TYPE)) {
            ClientPlayNetworking.send(new ExpressionSoundC2SPayload(soundType, volume, pitch));
            return;
        }

        if (!FirebaseRelay.isAvailable()) {
            return;
        }

        // These field names must match the keys read back in handleRelayEvent.
        JsonObject fields = new JsonObject();
        fields.addProperty("soundType", soundType);
        fields.addProperty("volume", volume);
        fields.addProperty("pitch", pitch);
        FirebaseRelay.sendEvent("sound", fields);
    }

    private static void handleRelayEvent(JsonObject event) {
        // The relay carries other event types as well; only events typed sound are handled here.
        if (!event.has("type") || !"sound".equals(event.get("type").getAsString())) {
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        UUID uuid;
        try {
            // An absent player field (NullPointerException) or a malformed UUID drops the event.
            uuid = UUID.fromString(event.get("player").getAsString());
        } catch (IllegalArgumentException | NullPointerException exception) {
            return;
        }

        Entity source = null;

        // Linear scan over the players loaded in this level; a player who is not loaded here is
        // not found, and the sound is dropped.
        for (Player candidate : level.players()) {
            if (candidate.getUUID().equals(uuid)) {
                source = candidate;
                break;
            }
        }

        if (source == null) {
            return;
        }

        // A missing soundType becomes -1, which matches no case and plays nothing; a missing
        // volume or pitch defaults to 1.0.
        playSoundAt(
                source.getX(), source.getY(), source.getZ(),
                event.has("soundType") ? event.get("soundType").getAsInt() : -1,
                event.has("volume") ? event.get("volume").getAsFloat() : 1.0F,
                event.has("pitch") ? event.get("pitch").getAsFloat() : 1.0F
        );
    }

    private static void playRemote(ExpressionSoundS2CPayload payload) {
        Minecraft client = Minecraft.getInstance();

        if (client.level == null) {
            return;
        }

        // The server payload names the player by entity id in this client's level rather than by
        // UUID.
        Entity source = client.level.getEntity(payload.playerEntityId());

        if (source == null) {
            return;
        }

        playSoundAt(
                source.getX(), source.getY(), source.getZ(),
                payload.soundType(), payload.volume(), payload.pitch()
        );
    }

    private static void playSoundAt(
            double x,
            double y,
            double z,
            int soundType,
            float volume,
            float pitch
    ) {
        // Read here so that both callers share one null check on the current level.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        // Any soundType other than these codes plays nothing.
        SoundEvent sound = switch (soundType) {
            case ExpressionSoundNetworking.GRASS_STEP -> SoundEvents.GRASS_STEP;
            case ExpressionSoundNetworking.FLEX_SWOOSH -> FlexSounds.FLEX_WIND_SWOOSH;
            case ExpressionSoundNetworking.TNT_PRIMED -> SoundEvents.TNT_PRIMED;
            // GENERIC_EXPLODE is a holder rather than a plain event, so value() unwraps it.
            case ExpressionSoundNetworking.TNT_EXPLODE -> SoundEvents.GENERIC_EXPLODE.value();
            case ExpressionSoundNetworking.ICE_CRACK -> SoundEvents.GLASS_HIT;
            case ExpressionSoundNetworking.ICE_SHATTER -> SoundEvents.GLASS_BREAK;
            case ExpressionSoundNetworking.SPRAY_PLACE -> SoundEvents.ITEM_FRAME_ADD_ITEM;
            default -> null;
        };

        if (sound == null) {
            return;
        }

        // The PLAYERS category ties loudness to the player sound slider, and false plays the sound
        // without a distance-based delay.
        level.playLocalSound(x, y, z, sound, SoundSource.PLAYERS, volume, pitch, false);
    }
}
