/*
 * Keeps one RemoteFlexState per player UUID in a synchronized map so that other players' sword
 * flexes can be tracked. update creates the entry the first time a player is seen and then pushes
 * every value into it. start does the same with all motion, TNT and ice values zeroed. stop and
 * clear drop entries outright. tick sweeps out entries that are inactive or have had no update for
 * more than two seconds, so a player whose updates stop disappears on the next sweep.
 */
package com.dorderia.spraymod.flex;

import com.dorderia.spraymod.expression.flex.SwordFlexColour;
import com.dorderia.spraymod.expression.flex.SwordFlexMaterial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public final class RemoteFlexManager {
    /**
     * Keyed by player UUID. The synchronized wrapper guards single calls, but iterating the map
     * needs the map's own lock, which getStates takes.
     */
    private static final Map<UUID, RemoteFlexState> REMOTE_STATES =
            Collections.synchronizedMap(new HashMap<>());

    private RemoteFlexManager() {
    }

    public static void update(
            UUID playerId,
            Identifier flexId,
            SwordInspectStyle inspectStyle,
            SwordFlexMaterial swordMaterial,
            SwordFlexColour swordColour,
            float spinAngleDegrees,
            float spinSpeedDegreesPerSecond,
            float animationProgress,
            float tntPreheatProgress,
            float tntFuseProgress,
            boolean tntIgnited,
            boolean tntFlashing,
            float iceCrackProgress
    ) {
        // Both IDs are required because the RemoteFlexState constructor throws on either being
        // null, so the method returns before anything is created.
        if (playerId == null || flexId == null) {
            return;
        }

        RemoteFlexState state = REMOTE_STATES.get(playerId);
        // A new state's constructor already runs update with zeroed values, and the update call
        // below then overwrites them with the real ones.
        if (state == null) {
            state = new RemoteFlexState(playerId, flexId, inspectStyle, swordMaterial, swordColour);
            REMOTE_STATES.put(playerId, state);
        }

        state.update(
                flexId,
                inspectStyle,
                swordMaterial,
                swordColour,
                spinAngleDegrees,
                spinSpeedDegreesPerSecond,
                animationProgress,
                tntPreheatProgress,
                tntFuseProgress,
                tntIgnited,
                tntFlashing,
                iceCrackProgress
        );
    }

    public static void start(
            UUID playerId,
            Identifier flexId,
            SwordInspectStyle inspectStyle,
            SwordFlexMaterial swordMaterial,
            SwordFlexColour swordColour
    ) {
        // Motion and progress values start at zero and both TNT flags start false, matching a
        // freshly built state.
        update(
                playerId,
                flexId,
                inspectStyle,
                swordMaterial,
                swordColour,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                false,
                false,
                0.0f
        );
    }

    public static RemoteFlexState get(UUID playerId) {
        return playerId == null ? null : REMOTE_STATES.get(playerId);
    }

    public static RemoteFlexState get(Entity entity) {
        if (entity == null) {
            return null;
        }

        return get(entity.getUUID());
    }

    public static Collection<RemoteFlexState> getStates() {
        List<RemoteFlexState> states;

        // Copying under the map lock hands callers a snapshot they can iterate while entries are
        // added or removed elsewhere.
        synchronized (REMOTE_STATES) {
            states = new ArrayList<>(REMOTE_STATES.values());
        }

        return states;
    }

    public static void stop(UUID playerId) {
        if (playerId != null) {
            REMOTE_STATES.remove(playerId);
        }
    }

    public static void stop(Entity entity) {
        if (entity != null) {
            stop(entity.getUUID());
        }
    }

    public static boolean isActive(Entity entity) {
        RemoteFlexState state = get(entity);
        return state != null && state.isActive();
    }

    public static void clear() {
        REMOTE_STATES.clear();
    }

    public static int size() {
        return REMOTE_STATES.size();
    }

    public static void tick() {
        // Drops stopped entries and any state whose hasTimedOut is true, meaning it had no update
        // for more than two seconds.
        REMOTE_STATES.entrySet().removeIf(entry -> {
            RemoteFlexState state = entry.getValue();
            return state == null || state.hasFinished();
        });
    }
}
