/*
 * Client-to-server flex update describing the sending player's current sword flex. It carries the
 * flex identifier as a string, enum ordinals for inspect style, sword material and colour, spin
 * values, TNT and ice progress, and a stop flag. CODEC serialises the fields in declaration order,
 * with the string capped at 128 characters and ints written as VarInts, and reads them back in the
 * same order. FlexNetworking checks each field before relaying it.
 */
package com.dorderia.spraymod.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Enums travel as ordinals, so reordering SwordInspectStyle, SwordFlexMaterial or SwordFlexColour
 * changes what existing values mean. The server rejects ordinals outside each enum's range.
 */
public record FlexC2SPayload(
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

    public static final Identifier ID = Identifier.fromNamespaceAndPath("spraymod", "flex_c2s");

    public static final CustomPacketPayload.Type<FlexC2SPayload> TYPE =
            new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, FlexC2SPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public FlexC2SPayload decode(RegistryFriendlyByteBuf buffer) {
                    // The 128 limit here matches the one used by encode, so a longer string fails
                    // to decode instead of being read.
                    return new FlexC2SPayload(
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
                public void encode(RegistryFriendlyByteBuf buffer, FlexC2SPayload payload) {
                    // flexId must stay within 128 characters to match the limit the decoder
                    // applies.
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
                    // The stop flag goes last. When it is set, the server ignores every other
                    // field.
                    buffer.writeBoolean(payload.stop());
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
