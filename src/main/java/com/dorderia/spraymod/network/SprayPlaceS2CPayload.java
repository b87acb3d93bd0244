/*
 * Server message telling other clients that a player placed a spray. It has the same fields as the
 * client request, with the sprayer's entity id added at the front so receivers can tie the spray
 * to that player. Encode and decode must keep the same order: id, position, face, facing, texture.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SprayPlaceS2CPayload(
        int playerEntityId,
        long blockPosition,
        int faceOrdinal,
        int playerFacingOrdinal,
        String textureId
) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "spray_place_s2c");
    public static final CustomPacketPayload.Type<SprayPlaceS2CPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SprayPlaceS2CPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SprayPlaceS2CPayload decode(RegistryFriendlyByteBuf buffer) {
                    return new SprayPlaceS2CPayload(
                            buffer.readVarInt(),
                            buffer.readLong(),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readUtf(256)
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, SprayPlaceS2CPayload payload) {
                    buffer.writeVarInt(payload.playerEntityId());
                    buffer.writeLong(payload.blockPosition());
                    buffer.writeVarInt(payload.faceOrdinal());
                    buffer.writeVarInt(payload.playerFacingOrdinal());
                    buffer.writeUtf(payload.textureId(), 256);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
