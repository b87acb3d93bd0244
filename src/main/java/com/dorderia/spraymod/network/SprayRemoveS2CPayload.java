/*
 * Server message naming, by entity id, the player whose spray the receiving client should remove.
 * The codec writes and reads that id as one varint.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SprayRemoveS2CPayload(int playerEntityId) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "spray_remove_s2c");
    public static final CustomPacketPayload.Type<SprayRemoveS2CPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SprayRemoveS2CPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SprayRemoveS2CPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Reads exactly the single varint that encode writes; nothing else is in the
                    // packet.
                    return new SprayRemoveS2CPayload(buffer.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, SprayRemoveS2CPayload payload) {
                    buffer.writeVarInt(payload.playerEntityId());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
