// Stand-in for Fabric API's player lookup: the other players in the level track a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.stream.Collectors;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> tracking(ServerPlayer player) {
        return player.level().players().stream().filter(other -> other != player).collect(Collectors.toList());
    }
}
