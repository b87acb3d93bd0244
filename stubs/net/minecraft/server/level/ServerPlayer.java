// Stand-in for the server's player. A player other than the local one keeps what the server sends
// it, so it can be read back, and says whether its client has the mod.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<CustomPacketPayload> received = new ArrayList<>();
    public final boolean local;
    public final boolean hasMod;

    public ServerPlayer(ServerLevel level, UUID uuid, String name, boolean local, boolean hasMod) {
        super(level, uuid, name, new Body());
        this.local = local;
        this.hasMod = hasMod;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }
}
