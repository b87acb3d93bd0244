/*
 * Client-to-server request to play an expression sound, carrying a numeric sound type, a volume
 * and a pitch. CODEC writes the type as a VarInt followed by the two floats and reads them back in
 * the same order. ExpressionSoundNetworking validates and clamps these values before relaying
 * them.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ExpressionSoundC2SPayload(
        int soundType,
        float volume,
        float pitch
) implements CustomPacketPayload {

    /**
     * Channel ID spraymod:expression_sound_c2s. Client and server must register the same ID for
     * the payload to be routed.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "expression_sound_c2s");

    public static final CustomPacketPayload.Type<ExpressionSoundC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, ExpressionSoundC2SPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public ExpressionSoundC2SPayload decode(RegistryFriendlyByteBuf buffer) {
                    // Read order must mirror encode exactly, or the fields shift and are misread.
                    return new ExpressionSoundC2SPayload(
                            buffer.readVarInt(),
                            buffer.readFloat(),
                            buffer.readFloat()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, ExpressionSoundC2SPayload payload) {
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
