/*
 * Registers the expression sound payload types and a server receiver for them. The receiver turns
 * a client's C2S payload into an S2C payload tagged with the sender's entity ID and sends it to
 * every other player tracking the sender. It drops unknown sound types and non-finite numbers, and
 * it clamps volume and pitch before sending.
 */
package com.dorderia.spraymod.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class ExpressionSoundNetworking {

    /**
     * Sound type codes. relay accepts only the range GRASS_STEP..SPRAY_PLACE, so a new code above
     * 6 needs that check widened.
     */
    public static final int GRASS_STEP = 0;
    public static final int FLEX_SWOOSH = 1;
    public static final int TNT_PRIMED = 2;
    public static final int TNT_EXPLODE = 3;
    public static final int ICE_CRACK = 4;
    public static final int ICE_SHATTER = 5;
    public static final int SPRAY_PLACE = 6;

    private static boolean registered = false;

    private ExpressionSoundNetworking() {
    }

    public static void register() {
        // The flag turns repeat calls, such as the one from FlexNetworking.register, into no-ops.
        if (registered) {
            return;
        }

        registered = true;

        PayloadTypeRegistry.serverboundPlay().register(
                ExpressionSoundC2SPayload.TYPE,
                ExpressionSoundC2SPayload.CODEC
        );

        PayloadTypeRegistry.clientboundPlay().register(
                ExpressionSoundS2CPayload.TYPE,
                ExpressionSoundS2CPayload.CODEC
        );

        ServerPlayNetworking.registerGlobalReceiver(
                ExpressionSoundC2SPayload.TYPE,
                (payload, context) -> relay(context.player(), payload)
        );
    }

    private static void relay(ServerPlayer sender, ExpressionSoundC2SPayload payload) {
        if (sender == null) {
            return;
        }

        if (payload.soundType() < GRASS_STEP || payload.soundType() > SPRAY_PLACE) {
            return;
        }

        // NaN has to be rejected here, because Math.min and Math.max would carry it through the
        // clamp below unchanged.
        if (!Float.isFinite(payload.volume()) || !Float.isFinite(payload.pitch())) {
            return;
        }

        // Volume is clamped to 0..2 and pitch to 0.25..3. For example, a volume of 5 becomes 2 and
        // a pitch of 0.1 becomes 0.25.
        float safeVolume = Math.max(0.0f, Math.min(2.0f, payload.volume()));
        float safePitch = Math.max(0.25f, Math.min(3.0f, payload.pitch()));

        ExpressionSoundS2CPayload broadcastPayload = new ExpressionSoundS2CPayload(
                sender.getId(),
                payload.soundType(),
                safeVolume,
                safePitch
        );

        for (ServerPlayer trackingPlayer : PlayerLookup.tracking(sender)) {
            if (trackingPlayer == sender) {
                continue;
            }

            // Skips clients that have not registered the S2C channel.
            if (ServerPlayNetworking.canSend(trackingPlayer, ExpressionSoundS2CPayload.TYPE)) {
                ServerPlayNetworking.send(trackingPlayer, broadcastPayload);
            }
        }
    }
}
