/*
 * Server-to-client notice that a given player entity made an expression sound, with the sound
 * type, volume and pitch already range-checked by the server relay. The codec writes the entity ID
 * and the sound type as VarInts, then the two floats, and decodes them in that same order.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * playerEntityId holds the sender's integer entity ID from getId(), not the UUID that
 * RemoteFlexManager keys its states by.
 */
public record ExpressionSoundS2CPayload(
        int playerEntityId,
        int soundType,
        float volume,
        float pitch
) implements CustomPacketPayload {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "expression_sound_s2c");

    public static final CustomPacketPayload.Type<ExpressionSoundS2CPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, ExpressionSoundS2CPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public ExpressionSoundS2CPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Field order must match encode: the first VarInt is the entity ID and the
                    // second is the sound type.
                    return new ExpressionSoundS2CPayload(
                            buffer.readVarInt(),
                            buffer.readVarInt(),
                            buffer.readFloat(),
                            buffer.readFloat()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, ExpressionSoundS2CPayload payload) {
                    buffer.writeVarInt(payload.playerEntityId());
                    buffer.writeVarInt(payload.soundType());
                    buffer.writeFloat(payload.volume());
                    buffer.writeFloat(payload.pitch());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
