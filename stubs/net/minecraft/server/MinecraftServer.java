// Stand-in for the game's server, run in the same process: one level and its players. modded says
// whether the mod's server side runs on it (its payload receivers answer).
package net.minecraft.server;

import java.util.HashMap;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    public final ServerLevel level = new ServerLevel(new HashMap<>());
    public final boolean modded;

    public MinecraftServer(boolean modded) {
        this.modded = modded;
    }

    /** Adds a player other than the local one; the joined client sees it too. */
    public ServerPlayer addPlayer(String name, boolean hasMod) {
        ServerPlayer player = new ServerPlayer(level, UUID.nameUUIDFromBytes(name.getBytes()), name, false, hasMod);
        level.players().add(player);
        Minecraft.getInstance().onPlayerAdded(this, player);
        return player;
    }

    public ServerPlayer localPlayer() {
        return level.players().stream().filter(player -> player.local).findFirst().orElse(null);
    }
}
