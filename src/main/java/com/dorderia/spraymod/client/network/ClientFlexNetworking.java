/*
 * Keeps flex state in step between this client and other players. Outgoing state is read from
 * FlexManager and SwordFlexSettings and sent whole each time. It goes as a server payload when the
 * server accepts that type; otherwise it goes as relay state, limited to one write per 150 ms.
 * Incoming state from either path is matched to a loaded player, its enum ordinals are
 * range-checked, and it is then passed to RemoteFlexManager.update. Stop messages and relay
 * removals call RemoteFlexManager.stop instead. register wires up both receive paths, the sound
 * networking and the clearing of remote state on disconnect.
 */
package com.dorderia.spraymod.client.network;

import com.google.gson.JsonObject;
import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;
import com.dorderia.spraymod.expression.flex.SwordFlexSettings;
import com.dorderia.spraymod.flex.FlexManager;
import com.dorderia.spraymod.flex.RemoteFlexManager;
import com.dorderia.spraymod.flex.SwordInspectStyle;
import com.dorderia.spraymod.network.FlexC2SPayload;
import com.dorderia.spraymod.network.FlexS2CPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class ClientFlexNetworking {
    /**
     * Minimum gap between relay writes. For example, after a write at 1000 ms, a call at 1100 ms
     * is skipped and a call at 1150 ms is sent.
     */
    private static final long RELAY_STATE_MIN_INTERVAL_MILLIS = 150L;
    /**
     * Wall-clock time of the last relay write; its starting value of zero lets the first call
     * through. Only the relay path updates it.
     */
    private static long lastRelaySendMillis = 0L;

    private ClientFlexNetworking() {
    }

    public static void register() {
        // Sound networking is registered from here, behind its own once-only guard.
        ClientExpressionSoundNetworking.register();
    
        // Handling runs on the client thread through execute, because it reads the level and
        // updates the remote flex state.
        ClientPlayNetworking.registerGlobalReceiver(
                FlexS2CPayload.TYPE,
                (payload, context) -> context.client().execute(() -> handle(payload, context))
        );
    
        // Remote flex state is cleared when leaving a server, so no entries carry over to the next
        // connection.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> RemoteFlexManager.clear()
        );
    
        FirebaseRelay.addStateHandler(new FirebaseRelay.StateHandler() {
            @Override
            public void onState(String playerUuid, JsonObject state) {
                handleRelayState(playerUuid, state);
            }
    
            @Override
            public void onStateRemoved(String playerUuid) {
                // A removal only stops a flex if that player is still loaded in the current level.
                Entity entity = resolveEntity(playerUuid);
                if (entity != null) {
                    RemoteFlexManager.stop(entity);
                }
            }
        });
    }

    public static void sendStart(
            Identifier flexId,
            SwordInspectStyle inspectStyle
    ) {
        // A start is published the same way as any other state update, reading the active flex
        // from FlexManager.
        sendState();
    }

    public static void sendState() {
        // Nothing is sent without an active flex id, so a call made after stopping cannot
        // republish old state.
        if (!FlexManager.isActive() || FlexManager.getActiveFlexId() == null) {
            return;
        }
    
        // The server path is not rate-limited, and each call sends a full payload. The final false
        // is the stop flag.
        if (ClientPlayNetworking.canSend(FlexC2SPayload.TYPE)) {
            ClientPlayNetworking.send(
                    new FlexC2SPayload(
                            FlexManager.getActiveFlexId().toString(),
                            FlexManager.getSwordInspectStyle().ordinal(),
                            SwordFlexSettings.getMaterial().ordinal(),
                            SwordFlexSettings.getColour().ordinal(),
                            FlexManager.getSpinAngleDegrees(),
                            FlexManager.getSpinSpeedDegreesPerSecond(),
                            FlexManager.getSwordAnimationProgress(),
                            FlexManager.getTntPreheatProgress(),
                            FlexManager.getTntFuseProgress(),
                            FlexManager.isTntIgnited(),
                            FlexManager.isTntFlashing(),
                            FlexManager.getIceCrackProgress(),
                            false
                    )
            );
            return;
        }
    
        if (!FirebaseRelay.isAvailable()) {
            return;
        }
    
        // Only the relay path is rate-limited. Calls inside the interval are dropped rather than
        // queued, so the next allowed call sends the latest state.
        long now = System.currentTimeMillis();
        if (now - lastRelaySendMillis < RELAY_STATE_MIN_INTERVAL_MILLIS) {
            return;
        }
    
        lastRelaySendMillis = now;
    
        // Key names must match those read in handleRelayState; the enums travel as ordinals.
        JsonObject state = new JsonObject();
        state.addProperty("flexId", FlexManager.getActiveFlexId().toString());
        state.addProperty("inspectStyle", FlexManager.getSwordInspectStyle().ordinal());
        state.addProperty("swordMaterial", SwordFlexSettings.getMaterial().ordinal());
        state.addProperty("swordColour", SwordFlexSettings.getColour().ordinal());
        state.addProperty("spinAngleDegrees", FlexManager.getSpinAngleDegrees());
        state.addProperty("spinSpeedDegreesPerSecond", FlexManager.getSpinSpeedDegreesPerSecond());
        state.addProperty("animationProgress", FlexManager.getSwordAnimationProgress());
        state.addProperty("tntPreheatProgress", FlexManager.getTntPreheatProgress());
        state.addProperty("tntFuseProgress", FlexManager.getTntFuseProgress());
        state.addProperty("tntIgnited", FlexManager.isTntIgnited());
        state.addProperty("tntFlashing", FlexManager.isTntFlashing());
        state.addProperty("iceCrackProgress", FlexManager.getIceCrackProgress());
        FirebaseRelay.putState(state);
    }

    public static void sendStop() {
        if (ClientPlayNetworking.canSend(FlexC2SPayload.TYPE)) {
            // A stop payload carries placeholder values, and the receiver checks the stop flag
            // before reading any of them.
            ClientPlayNetworking.send(
                    new FlexC2SPayload("", 0, 0, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, false, false, 0.0F, true)
            );
            return;
        }
    
        FirebaseRelay.clearState();
    }

    private static void handleRelayState(String playerUuid, JsonObject state) {
        Entity playerEntity = resolveEntity(playerUuid);
        if (playerEntity == null) {
            return;
        }
    
        Identifier flexId = parseIdentifier(getString(state, "flexId"));
    
        SwordInspectStyle[] styles = SwordInspectStyle.values();
        SwordFlexMaterial[] materials = SwordFlexMaterial.values();
        SwordFlexColour[] colours = SwordFlexColour.values();
    
        // A missing key reads as -1 and therefore fails the range check below.
        int inspectStyleOrdinal = getInt(state, "inspectStyle");
        int swordMaterialOrdinal = getInt(state, "swordMaterial");
        int swordColourOrdinal = getInt(state, "swordColour");
    
        // The whole update is dropped if the id is unparsable or any ordinal falls outside its
        // enum. With three styles, for example, an inspectStyle of 3 is rejected rather than
        // indexing past the array.
        if (flexId == null
                || inspectStyleOrdinal < 0 || inspectStyleOrdinal >= styles.length
                || swordMaterialOrdinal < 0 || swordMaterialOrdinal >= materials.length
                || swordColourOrdinal < 0 || swordColourOrdinal >= colours.length) {
            return;
        }
    
        // Absent floats default to 0 and absent booleans to false, so a partial state still
        // produces an update.
        RemoteFlexManager.update(
                playerEntity.getUUID(),
                flexId,
                styles[inspectStyleOrdinal],
                materials[swordMaterialOrdinal],
                colours[swordColourOrdinal],
                getFloat(state, "spinAngleDegrees"),
                getFloat(state, "spinSpeedDegreesPerSecond"),
                getFloat(state, "animationProgress"),
                getFloat(state, "tntPreheatProgress"),
                getFloat(state, "tntFuseProgress"),
                state.has("tntIgnited") && state.get("tntIgnited").getAsBoolean(),
                state.has("tntFlashing") && state.get("tntFlashing").getAsBoolean(),
                getFloat(state, "iceCrackProgress")
        );
    }
    
    private static Entity resolveEntity(String uuidString) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
    
        UUID uuid;
        try {
            // A null or malformed string gives null here instead of throwing.
            uuid = UUID.fromString(uuidString);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    
        // Returns the first loaded player whose UUID matches, or null if none does.
        for (Player candidate : level.players()) {
            if (candidate.getUUID().equals(uuid)) {
                return candidate;
            }
        }
    
        return null;
    }
    
    private static String getString(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }
    
    private static int getInt(JsonObject object, String key) {
        // -1 marks a missing key; it is never a valid ordinal.
        return object.has(key) ? object.get(key).getAsInt() : -1;
    }
    
    private static float getFloat(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsFloat() : 0.0F;
    }

    private static void handle(FlexS2CPayload payload, ClientPlayNetworking.Context context) {
        if (context.client().level == null) {
            return;
        }

        // The entity id is resolved in this client's level, and a player who is not loaded yields
        // null.
        Entity playerEntity = context.client().level.getEntity(payload.playerEntityId());

        // Reports about the local player are ignored, since its own flex is driven by FlexManager.
        if (playerEntity == null || playerEntity == context.client().player) {
            return;
        }

        // The stop flag is checked first, so the placeholder fields of a stop message are never
        // read.
        if (payload.stop()) {
            RemoteFlexManager.stop(playerEntity);
            return;
        }

        Identifier flexId = parseIdentifier(payload.flexId());
        SwordInspectStyle[] styles = SwordInspectStyle.values();
        SwordFlexMaterial[] materials = SwordFlexMaterial.values();
        SwordFlexColour[] colours = SwordFlexColour.values();

        // Same validation as the relay path, applied to the payload's ordinals.
        if (flexId == null
                || payload.inspectStyleOrdinal() < 0 || payload.inspectStyleOrdinal() >= styles.length
                || payload.swordMaterialOrdinal() < 0 || payload.swordMaterialOrdinal() >= materials.length
                || payload.swordColourOrdinal() < 0 || payload.swordColourOrdinal() >= colours.length) {
            return;
        }

        RemoteFlexManager.update(
                playerEntity.getUUID(),
                flexId,
                styles[payload.inspectStyleOrdinal()],
                materials[payload.swordMaterialOrdinal()],
                colours[payload.swordColourOrdinal()],
                payload.spinAngleDegrees(),
                payload.spinSpeedDegreesPerSecond(),
                payload.animationProgress(),
                payload.tntPreheatProgress(),
                payload.tntFuseProgress(),
                payload.tntIgnited(),
                payload.tntFlashing(),
                payload.iceCrackProgress()
        );
    }

    private static Identifier parseIdentifier(String value) {
        // Null or blank ids are rejected before any splitting.
        if (value == null || value.isBlank()) {
            return null;
        }

        int separator = value.indexOf(':');
        // Requires text on both sides of the first colon. For spraymod:tnt the separator is 8,
        // giving namespace spraymod and path tnt. For :tnt the separator is 0, and for spraymod:
        // it is the last index, so both return null.
        if (separator <= 0 || separator >= value.length() - 1) {
            return null;
        }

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
