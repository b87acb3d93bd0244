// Stand-in for Fabric API's payload type registry: one codec per payload type and direction,
// registered once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Returns nothing here, unlike Fabric API, whose register returns the type paired with its
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) {
            throw new IllegalArgumentException("Packet type " + type + " is already registered!");
        }
    }

    public boolean has(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type);
    }

    /** Encodes with the registered codec and decodes a fresh copy, as a payload crosses the wire. */
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> T transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, T payload) {
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) registry.codecs.get(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type not registered: " + payload.type());
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        return codec.decode(new RegistryFriendlyByteBuf(out.toByteArray()));
    }

    public static <T extends CustomPacketPayload> T transferServerbound(T payload) {
        return transfer(SERVERBOUND, payload);
    }

    public static <T extends CustomPacketPayload> T transferClientbound(T payload) {
        return transfer(CLIENTBOUND, payload);
    }
}
