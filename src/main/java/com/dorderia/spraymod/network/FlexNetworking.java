/*
 * Registers the flex payload types and a server receiver that checks each client's FlexC2SPayload
 * and rebroadcasts it as a FlexS2CPayload to every other player tracking the sender. Sound
 * networking is registered first from the same entry point. A stop request is forwarded
 * immediately as a blank payload with stop set. Any other request must name a flex known to
 * FlexLibrary and carry in-range enum ordinals and finite numbers, or it is silently dropped.
 * Progress values are clamped to 0..1 before sending, while spin angle and speed pass through as
 * sent.
 */
package com.dorderia.spraymod.network;

import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;
import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.flex.SwordInspectStyle;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class FlexNetworking {
    private FlexNetworking() {
    }

    public static void register() {
        // Sound payloads are registered here as well, so one call sets up both channels. The sound
        // module's own guard prevents a second sound registration.
        ExpressionSoundNetworking.register();

        PayloadTypeRegistry.serverboundPlay().register(
                FlexC2SPayload.TYPE,
                FlexC2SPayload.CODEC
        );

        PayloadTypeRegistry.clientboundPlay().register(
                FlexS2CPayload.TYPE,
                FlexS2CPayload.CODEC
        );

        ServerPlayNetworking.registerGlobalReceiver(
                FlexC2SPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer sender = context.player();
                    // Without a sender there is no entity ID and no tracking list to relay from.
                    if (sender == null) {
                        return;
                    }

                    // A stop request carries no flex data, so it skips validation. Only the entity
                    // ID and the stop flag in the outgoing payload are meaningful, and the other
                    // fields are empty or zero.
                    if (payload.stop()) {
                        relay(
                                sender,
                                new FlexS2CPayload(
                                        sender.getId(),
                                        "",
                                        0,
                                        0,
                                        0,
                                        0.0f,
                                        0.0f,
                                        0.0f,
                                        0.0f,
                                        0.0f,
                                        false,
                                        false,
                                        0.0f,
                                        true
                                )
                        );
                        return;
                    }

                    // The string must parse into an identifier that names a registered flex, or
                    // the update is dropped.
                    Identifier flexId = parseIdentifier(payload.flexId());
                    if (flexId == null || FlexLibrary.getById(flexId) == null) {
                        return;
                    }

                    // Each ordinal is checked against its enum's current length, so that it always
                    // names an existing constant.
                    if (payload.inspectStyleOrdinal() < 0
                            || payload.inspectStyleOrdinal() >= SwordInspectStyle.values().length) {
                        return;
                    }

                    if (payload.swordMaterialOrdinal() < 0
                            || payload.swordMaterialOrdinal() >= SwordFlexMaterial.values().length) {
                        return;
                    }

                    if (payload.swordColourOrdinal() < 0
                            || payload.swordColourOrdinal() >= SwordFlexColour.values().length) {
                        return;
                    }

                    // Non-finite values are rejected rather than clamped, because clamp01 would
                    // leave NaN as NaN.
                    if (!finite(payload.spinAngleDegrees())
                            || !finite(payload.spinSpeedDegreesPerSecond())
                            || !finite(payload.animationProgress())
                            || !finite(payload.tntPreheatProgress())
                            || !finite(payload.tntFuseProgress())
                            || !finite(payload.iceCrackProgress())) {
                        return;
                    }

                    // The flex ID is re-serialised in namespace:path form. Only the four progress
                    // values are clamped, so an animationProgress of 1.3 goes out as 1.0.
                    relay(
                            sender,
                            new FlexS2CPayload(
                                    sender.getId(),
                                    flexId.toString(),
                                    payload.inspectStyleOrdinal(),
                                    payload.swordMaterialOrdinal(),
                                    payload.swordColourOrdinal(),
                                    payload.spinAngleDegrees(),
                                    payload.spinSpeedDegreesPerSecond(),
                                    clamp01(payload.animationProgress()),
                                    clamp01(payload.tntPreheatProgress()),
                                    clamp01(payload.tntFuseProgress()),
                                    payload.tntIgnited(),
                                    payload.tntFlashing(),
                                    clamp01(payload.iceCrackProgress()),
                                    false
                            )
                    );
                }
        );
    }

    /**
     * Sends to each player tracking the sender's entity, skipping the sender and any client that
     * has not registered FlexS2CPayload.
     */
    private static void relay(ServerPlayer sender, FlexS2CPayload payload) {
        for (ServerPlayer trackingPlayer : PlayerLookup.tracking(sender)) {
            if (trackingPlayer == sender) {
                continue;
            }

            if (ServerPlayNetworking.canSend(trackingPlayer, FlexS2CPayload.TYPE)) {
                ServerPlayNetworking.send(trackingPlayer, payload);
            }
        }
    }

    private static boolean finite(float value) {
        return Float.isFinite(value);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * Splits on the first colon. spraymod:x gives namespace spraymod and path x, while :x,
     * spraymod: and text without a colon all return null.
     */
    private static Identifier parseIdentifier(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        int separator = value.indexOf(':');
        if (separator <= 0 || separator >= value.length() - 1) {
            return null;
        }

        // If building the Identifier throws a RuntimeException, the string counts as unparsable
        // and the update is dropped.
        try {
            return Identifier.fromNamespaceAndPath(
                    value.substring(0, separator),
                    value.substring(separator + 1)
            );
        } catch (RuntimeException exception) {
            return null;
        }
    }
}
