/*
 * Carries spray placement and removal events from one client to the other players in the same
 * level. register() declares two client-to-server and two server-to-client payload types with
 * their codecs, then attaches server receivers for the two client-to-server ones. A placement
 * request must pass checks on its direction ordinals, texture identifier, distance and target
 * block before it is re-sent, tagged with the sender's entity id. A removal request carries no
 * data and is relayed as just the sender's entity id. In both cases every player in the sender's
 * level except the sender gets the message, if their client accepts that payload type.
 */
package com.dorderia.spraymod.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class SprayNetworking {
    /**
     * The bound is kept squared so it can be compared with distanceToSqr without a square root: 7
     * blocks gives 49, so a sender at 7.1 blocks (50.41) is ignored.
     */
    private static final double MAXIMUM_PLACE_DISTANCE_SQUARED = 7.0 * 7.0;

    private SprayNetworking() {
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(SprayPlaceC2SPayload.TYPE, SprayPlaceC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SprayPlaceS2CPayload.TYPE, SprayPlaceS2CPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SprayRemoveC2SPayload.TYPE, SprayRemoveC2SPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SprayRemoveS2CPayload.TYPE, SprayRemoveS2CPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(SprayPlaceC2SPayload.TYPE, (payload, context) ->
                handlePlacement(payload, context.player()));
        ServerPlayNetworking.registerGlobalReceiver(SprayRemoveC2SPayload.TYPE, (payload, context) ->
                relayRemoval(context.player()));
    }

    private static void handlePlacement(SprayPlaceC2SPayload payload, ServerPlayer sender) {
        if (sender == null) {
            return;
        }

        Direction[] directions = Direction.values();
        // Both ordinals must be valid indices into Direction.values(), whose six entries allow 0
        // to 5; anything else drops the request.
        if (payload.faceOrdinal() < 0 || payload.faceOrdinal() >= directions.length
                || payload.playerFacingOrdinal() < 0 || payload.playerFacingOrdinal() >= directions.length) {
            return;
        }

        Identifier texture = parseIdentifier(payload.textureId());
        if (texture == null) {
            return;
        }

        BlockPos blockPosition = BlockPos.of(payload.blockPosition());
        // Distance is measured to the centre of the block, so the block's integer corner gets a
        // 0.5 offset on each axis.
        double centreX = blockPosition.getX() + 0.5;
        double centreY = blockPosition.getY() + 0.5;
        double centreZ = blockPosition.getZ() + 0.5;
        if (sender.distanceToSqr(centreX, centreY, centreZ) > MAXIMUM_PLACE_DISTANCE_SQUARED) {
            return;
        }

        // Rejects a target that is air in the sender's own level.
        if (sender.level().getBlockState(blockPosition).isAir()) {
            return;
        }

        SprayPlaceS2CPayload outgoing = new SprayPlaceS2CPayload(
                sender.getId(),
                blockPosition.asLong(),
                payload.faceOrdinal(),
                payload.playerFacingOrdinal(),
                texture.toString()
        );

        for (ServerPlayer viewer : sender.level().players()) {
            // The sender is skipped, and canSend skips clients that have not registered this
            // payload type.
            if (viewer != sender && ServerPlayNetworking.canSend(viewer, SprayPlaceS2CPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, outgoing);
            }
        }
    }

    /**
     * Only the sender's entity id is relayed, since the request itself holds no data.
     */
    private static void relayRemoval(ServerPlayer sender) {
        if (sender == null) {
            return;
        }

        SprayRemoveS2CPayload outgoing = new SprayRemoveS2CPayload(sender.getId());
        for (ServerPlayer viewer : sender.level().players()) {
            if (viewer != sender && ServerPlayNetworking.canSend(viewer, SprayRemoveS2CPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, outgoing);
            }
        }
    }

    private static Identifier parseIdentifier(String value) {
        // Returns null rather than throwing, so every rejection path in handlePlacement is a plain
        // null check; the 256 cap matches the codec's string limit.
        if (value == null || value.isBlank() || value.length() > 256) {
            return null;
        }

        int separator = value.indexOf(':');
        // Both parts must be non-empty: "spraymod:tag" splits at 8 into "spraymod" and "tag",
        // while ":tag" (separator 0) and "spraymod:" (separator 8, length 9) are refused.
        if (separator <= 0 || separator >= value.length() - 1) {
            return null;
        }

        try {
            return Identifier.fromNamespaceAndPath(value.substring(0, separator), value.substring(separator + 1));
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
