/*
 * Client request to place a spray, holding a block position packed into a long, the hit face and
 * the player's facing as Direction ordinals, and a texture identifier string. The codec writes and
 * reads the fields in the same fixed order, so encode and decode must change together. The server
 * gets this record already decoded and checks each field before acting on it.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SprayPlaceC2SPayload(long blockPosition, int faceOrdinal, int playerFacingOrdinal, String textureId)
        implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "spray_place_c2s");
    public static final CustomPacketPayload.Type<SprayPlaceC2SPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SprayPlaceC2SPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SprayPlaceC2SPayload decode(RegistryFriendlyByteBuf buffer) {
                    return new SprayPlaceC2SPayload(
                            buffer.readLong(),
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readUtf(256)
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, SprayPlaceC2SPayload payload) {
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
