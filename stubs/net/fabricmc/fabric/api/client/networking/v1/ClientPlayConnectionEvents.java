// Stand-in for Fabric API's client connection events.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/**
 * Only JOIN and DISCONNECT exist, with handler and sender typed as Object, where Fabric API passes
 * a packet listener and packet sender.
 */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, client) -> {
                for (Join listener : listeners) {
                    listener.onPlayReady(handler, sender, client);
                }
            });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, client) -> {
                for (Disconnect listener : listeners) {
                    listener.onPlayDisconnect(handler, client);
                }
            });

    private ClientPlayConnectionEvents() {
    }

    public interface Join {
        void onPlayReady(Object handler, Object sender, Minecraft client);
    }

    public interface Disconnect {
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
