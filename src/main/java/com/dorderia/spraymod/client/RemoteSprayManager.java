/*
 * Tracks on the client at most one active spray per player entity id. place records or replaces
 * that player's spray with the current time, remove drops it, and getActiveSprays hands out a
 * snapshot. tick must run regularly. It empties the table when there is no level or player.
 * Otherwise it prunes sprays older than SprayManager's lifetime, sprays whose block has become
 * air, and sprays whose player entity is no longer in the level.
 */
package com.dorderia.spraymod.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public final class RemoteSprayManager {
    private static final Map<Integer, RemoteSprayState> ACTIVE_SPRAYS =
            new HashMap<>();

    private RemoteSprayManager() {
    }

    public static void place(
            int playerEntityId,
            BlockPos blockPosition,
            Direction face,
            Direction playerFacing,
            Identifier texture
    ) {
        // Incomplete data is ignored rather than stored.
        if (
                blockPosition == null
                        || face == null
                        || playerFacing == null
                        || texture == null
        ) {
            return;
        }

        // put replaces an earlier spray from the same player. immutable() copies the position, so
        // a mutable BlockPos the caller reuses cannot move the stored spray.
        ACTIVE_SPRAYS.put(
                playerEntityId,
                new RemoteSprayState(
                        playerEntityId,
                        blockPosition.immutable(),
                        face,
                        playerFacing,
                        texture,
                        System.currentTimeMillis()
                )
        );
    }

    public static void remove(int playerEntityId) {
        ACTIVE_SPRAYS.remove(playerEntityId);
    }

    public static Collection<RemoteSprayState> getActiveSprays() {
        // Copying the values lets callers iterate while tick or place change the map.
        return Collections.unmodifiableCollection(
                new ArrayList<>(ACTIVE_SPRAYS.values())
        );
    }

    public static void tick() {
        Minecraft client =
                Minecraft.getInstance();

        if (
                client.level == null
                        || client.player == null
        ) {
            // Leaving a world drops every remote spray.
            clear();
            return;
        }

        long now =
                System.currentTimeMillis();

        Iterator<Map.Entry<Integer, RemoteSprayState>>
                iterator =
                ACTIVE_SPRAYS.entrySet().iterator();

        // Entries are deleted through Iterator.remove, which avoids a
        // ConcurrentModificationException during the loop.
        while (iterator.hasNext()) {
            RemoteSprayState state =
                    iterator.next().getValue();

            // With a lifetime of L milliseconds, a spray placed at time t is removed at the first
            // tick where now - t >= L.
            boolean expired =
                    now - state.getPlacedAtMillis()
                            >= SprayManager
                            .getSprayLifetimeMillis();

            boolean blockMissing =
                    client.level
                            .getBlockState(
                                    state.getBlockPosition()
                            )
                            .isAir();

            boolean playerMissing =
                    client.level.getEntity(
                            state.getPlayerEntityId()
                    ) == null;

            if (
                    expired
                            || blockMissing
                            || playerMissing
            ) {
                iterator.remove();
            }
        }
    }

    public static void clear() {
        ACTIVE_SPRAYS.clear();
    }
}
