// Stand-in for Fabric API's client networking: sends to the joined in-process server, whose
// receivers answer only when the mod runs on it.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /**
     * True only for a singleplayer server that runs the mod, whereas Fabric API checks the
     * channels the server declared on the current connection, so a remote modded server would also
     * count there.
     */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        return server != null && server.modded && PayloadTypeRegistry.serverboundPlay().has(type)
                && ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        if (!canSend(payload.type())) {
            throw new IllegalStateException("The server cannot receive " + payload.type());
        }
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerPlayNetworking.receive(PayloadTypeRegistry.transferServerbound(payload), server.localPlayer());
    }

    /** Runs the client's receiver for a payload from the server. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload, Minecraft client) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) {
            handler.receive(payload, new Context() {
                @Override
                public Minecraft client() {
                    return client;
                }

                @Override
                public LocalPlayer player() {
                    return client.player;
                }
            });
        }
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
