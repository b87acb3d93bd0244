/*
 * Sends and receives spray placements and removals for the local client, choosing per call between
 * the mod's Fabric play channel and the HTTP relay. Outgoing calls use the play payload when the
 * server accepts it and otherwise fall back to a relay event; on the relay path a custom spray
 * uploads its PNG first and sends the event from the upload callback. Incoming payloads and relay
 * events are validated, mapped to a player entity id and handed to RemoteSprayManager, followed by
 * a sound at the block centre. register wires both receive paths and the disconnect cleanup;
 * nothing is received before it runs.
 */
package com.dorderia.spraymod.client.network;

import com.dorderia.spraymod.client.CustomSprayLoader;
import com.dorderia.spraymod.client.RemoteSprayManager;
import com.dorderia.spraymod.client.SpraySoundPlayer;
import com.dorderia.spraymod.network.SprayPlaceC2SPayload;
import com.dorderia.spraymod.network.SprayPlaceS2CPayload;
import com.dorderia.spraymod.network.SprayRemoveC2SPayload;
import com.dorderia.spraymod.network.SprayRemoveS2CPayload;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side spray networking. Sprays travel over Fabric {@code play} payloads
 * when the server accepts them; otherwise {@link FirebaseRelay} is used as a
 * fallback transport so that clients with the mod can still see each other's
 * sprays.
 */
public final class ClientSprayNetworking {
    /** Relay custom sprays waiting for their image, by sender UUID; a newer spray event from the sender replaces them. */
    private static final Map<String, JsonObject> PENDING_CUSTOM_SPRAYS = new HashMap<>();

    private ClientSprayNetworking() {
    }

    /**
     * Each payload handler is wrapped in context.client().execute, so the work runs as a
     * client-thread task rather than inside the receiver callback.
     */
    public static void register() {
        // Fabric-payload path.
        ClientPlayNetworking.registerGlobalReceiver(SprayPlaceS2CPayload.TYPE, (payload, context) -> context.client().execute(() -> receivePlacement(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SprayRemoveS2CPayload.TYPE, (payload, context) -> context.client().execute(() -> RemoteSprayManager.remove(payload.playerEntityId())));

        // Remote sprays belong to the session, so leaving a server drops all of them before the
        // next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> RemoteSprayManager.clear());

        // Relay fallback transport.
        FirebaseRelay.addEventHandler(ClientSprayNetworking::handleRelayEvent);
    }

    /**
     * Any null argument sends nothing. Positions travel as the packed BlockPos long and directions
     * as enum ordinals, which receivers bounds-check against Direction.values().
     */
    public static void sendPlacement(BlockPos blockPos, Direction face, Direction playerFacing, Identifier textureId) {
        if (blockPos == null || face == null || playerFacing == null || textureId == null) {
            return;
        }
        // canSend is true only when the server registered the payload channel; in that case the
        // relay is not used at all.
        if (ClientPlayNetworking.canSend(SprayPlaceC2SPayload.TYPE)) {
            ClientPlayNetworking.send(new SprayPlaceC2SPayload(blockPos.asLong(), face.ordinal(), playerFacing.ordinal(), textureId.toString()));
            return;
        }
        // Without a server key the relay has nowhere to send, so the placement is dropped
        // silently.
        if (!FirebaseRelay.isAvailable()) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("eventType", "spray_place");
        event.addProperty("blockPosition", blockPos.asLong());
        event.addProperty("face", face.ordinal());
        event.addProperty("playerFacing", playerFacing.ordinal());
        event.addProperty("textureId", textureId.toString());
        // Custom textures exist only on this client, so receivers need the image bytes; the plain
        // textureId is in the event either way.
        if (CustomSprayLoader.isCustomSpray(textureId)) {
            try {
                byte[] pngBytes = Files.readAllBytes(CustomSprayLoader.getCustomSprayPath(textureId));
                // The event goes out once the image has landed, so the others' fetch finds it.
                String imageHash = FirebaseRelay.uploadCustomImageAndGetHash(pngBytes, hash -> {
                    event.addProperty("customImageHash", hash);
                    FirebaseRelay.sendEvent("spray", event);
                });
                // A non-null hash means the callback now owns sending. It runs after the PUT
                // completes even if the upload failed, because putAsync turns failures into normal
                // completion. A null hash (empty or unhashable image) falls through and sends
                // without a hash.
                if (imageHash != null) {
                    return;
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
        // Reached for built-in textures and for custom ones whose file could not be read or
        // hashed; receivers then use textureId as it stands.
        FirebaseRelay.sendEvent("spray", event);
    }

    /**
     * Removal carries no data: the sender's identity says whose spray to drop (the player UUID
     * that sendEvent adds on the relay path).
     */
    public static void sendRemoval() {
        if (ClientPlayNetworking.canSend(SprayRemoveC2SPayload.TYPE)) {
            ClientPlayNetworking.send(new SprayRemoveC2SPayload());
            return;
        }
        if (!FirebaseRelay.isAvailable()) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("eventType", "spray_remove");
        FirebaseRelay.sendEvent("spray", event);
    }

    /**
     * Runs on the client thread, because the relay dispatches events through Minecraft.execute and
     * image waiters run there as well; that is why the plain HashMap of pending sprays has no
     * locking.
     */
    private static void handleRelayEvent(JsonObject event) {
        if (!event.has("type") || !"spray".equals(event.get("type").getAsString()) || !event.has("eventType")) {
            return;
        }
        String sender = event.get("player").getAsString();
        // Any event from a sender, even a removal or one dropped below, cancels that sender's
        // pending custom spray, so a slow image cannot bring back an older placement.
        PENDING_CUSTOM_SPRAYS.remove(sender);
        int playerEntityId = resolveEntityId(sender);
        // Senders with no player entity in the client level are dropped, not retried.
        if (playerEntityId == -1) {
            return;
        }
        String eventType = event.get("eventType").getAsString();
        if ("spray_remove".equals(eventType)) {
            RemoteSprayManager.remove(playerEntityId);
            return;
        }
        if (!"spray_place".equals(eventType)) {
            return;
        }
        Direction[] directions = Direction.values();
        int faceOrdinal = event.get("face").getAsInt();
        int playerFacingOrdinal = event.get("playerFacing").getAsInt();
        // Ordinals come from another client, so each is checked against the six Direction values
        // before indexing; for example, a face of 6 or -1 drops the event.
        if (faceOrdinal < 0 || faceOrdinal >= directions.length || playerFacingOrdinal < 0 || playerFacingOrdinal >= directions.length) {
            return;
        }
        Identifier textureId = parseIdentifier(event.get("textureId").getAsString());
        if (textureId == null) {
            return;
        }
        if (event.has("customImageHash")) {
            Identifier customTexture = FirebaseRelay.getOrFetchCustomImage(event.get("customImageHash").getAsString());
            if (customTexture == null) {
                // not fetched yet; place it once the image has arrived
                PENDING_CUSTOM_SPRAYS.put(sender, event);
                // The waiter re-enters only if this exact event is still pending; remove(key,
                // value) fails once a newer event has replaced or cleared it. On re-entry the
                // image is cached, so getOrFetchCustomImage returns its texture.
                FirebaseRelay.whenCustomImageReady(event.get("customImageHash").getAsString(), () -> {
                    if (PENDING_CUSTOM_SPRAYS.remove(sender, event)) {
                        handleRelayEvent(event);
                    }
                });
                return;
            }
            textureId = customTexture;
        }
        BlockPos blockPos = BlockPos.of(event.get("blockPosition").getAsLong());
        RemoteSprayManager.place(playerEntityId, blockPos, directions[faceOrdinal], directions[playerFacingOrdinal], textureId);
        // The sound plays at the block centre; block (10, 64, -3) gives (10.5, 64.5, -2.5).
        SpraySoundPlayer.play(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D);
    }

    /** Resolve a relay sender's UUID to the matching client player entity id, or -1. */
    private static int resolveEntityId(String playerUuid) {
        // Linear scan of level.players(). The method also returns -1 when no level is loaded and
        // when the sender string is not a UUID.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return -1;
        }
        UUID uuid;
        try {
            uuid = UUID.fromString(playerUuid);
        } catch (IllegalArgumentException exception) {
            return -1;
        }
        for (Player entity : level.players()) {
            if (entity.getUUID().equals(uuid)) {
                return entity.getId();
            }
        }
        return -1;
    }

    /**
     * Server path: the entity id comes straight from the payload, so no UUID lookup is needed. The
     * same ordinal and identifier checks as on the relay path apply.
     */
    private static void receivePlacement(SprayPlaceS2CPayload payload) {
        Direction[] directions = Direction.values();
        if (payload.faceOrdinal() < 0 || payload.faceOrdinal() >= directions.length || payload.playerFacingOrdinal() < 0 || payload.playerFacingOrdinal() >= directions.length) {
            return;
        }
        Identifier textureId = parseIdentifier(payload.textureId());
        if (textureId == null) {
            return;
        }
        BlockPos blockPos = BlockPos.of(payload.blockPosition());
        RemoteSprayManager.place(payload.playerEntityId(), blockPos, directions[payload.faceOrdinal()], directions[payload.playerFacingOrdinal()], textureId);
        SpraySoundPlayer.play(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D);
    }

    /**
     * Requires a colon with text on both sides. "spraymod:foo" splits into namespace spraymod and
     * path foo, while "foo", ":foo" and "foo:" give null. Characters the factory rejects raise a
     * runtime exception, which also maps to null.
     */
    private static Identifier parseIdentifier(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        int separator = value.indexOf(':');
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
