/*
 * Client signal to remove its spray; it has no fields, so the codec writes nothing and decode
 * returns a new empty instance. Only the packet's arrival matters; the server finds the sender
 * from the connection.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SprayRemoveC2SPayload() implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "spray_remove_c2s");
    public static final CustomPacketPayload.Type<SprayRemoveC2SPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    public static final StreamCodec<RegistryFriendlyByteBuf, SprayRemoveC2SPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public SprayRemoveC2SPayload decode(RegistryFriendlyByteBuf buffer) {
                    return new SprayRemoveC2SPayload();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, SprayRemoveC2SPayload payload) {
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
