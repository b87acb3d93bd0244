/*
 * Server-to-client flex update naming the player entity it applies to, followed by the same flex
 * fields as FlexC2SPayload and a stop flag. FlexNetworking fills it only with checked data: a
 * known flex ID, in-range ordinals, finite numbers and progress clamped to 0..1. For a stop, it
 * sends an empty ID with zeroed fields instead. The codec writes the fields in declaration order
 * and reads them back in the same order.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * playerEntityId holds the integer entity ID from getId(), not the UUID that RemoteFlexManager
 * keys its states by.
 */
public record FlexS2CPayload(
        int playerEntityId,
        String flexId,
        int inspectStyleOrdinal,
        int swordMaterialOrdinal,
        int swordColourOrdinal,
        float spinAngleDegrees,
        float spinSpeedDegreesPerSecond,
        float animationProgress,
        float tntPreheatProgress,
        float tntFuseProgress,
        boolean tntIgnited,
        boolean tntFlashing,
        float iceCrackProgress,
        boolean stop
) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "flex_s2c");

    public static final CustomPacketPayload.Type<FlexS2CPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, FlexS2CPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public FlexS2CPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Decoding order must match encode exactly. The only layout difference from
                    // FlexC2SPayload is the leading entity ID VarInt.
                    return new FlexS2CPayload(
                            buffer.readVarInt(),
                            buffer.readUtf(128),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readFloat(),
                            buffer.readBoolean(),
                            buffer.readBoolean(),
                            buffer.readFloat(),
                            buffer.readBoolean()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, FlexS2CPayload payload) {
                    buffer.writeVarInt(payload.playerEntityId());
                    buffer.writeUtf(payload.flexId(), 128);
                    buffer.writeVarInt(payload.inspectStyleOrdinal());
                    buffer.writeVarInt(payload.swordMaterialOrdinal());
                    buffer.writeVarInt(payload.swordColourOrdinal());
                    buffer.writeFloat(payload.spinAngleDegrees());
                    buffer.writeFloat(payload.spinSpeedDegreesPerSecond());
                    buffer.writeFloat(payload.animationProgress());
                    buffer.writeFloat(payload.tntPreheatProgress());
                    buffer.writeFloat(payload.tntFuseProgress());
                    buffer.writeBoolean(payload.tntIgnited());
                    buffer.writeBoolean(payload.tntFlashing());
                    buffer.writeFloat(payload.iceCrackProgress());
                    // stop is written last. When it is true, the payload carries an empty flex ID
                    // and zeroed fields, so those fields hold no flex data.
                    buffer.writeBoolean(payload.stop());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
