// Stand-in for another player as this client sees it.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID uuid, String name, Body body) {
        super(level, uuid, name, body);
    }
}
