// Stand-in for Fabric API's PayloadTypeRegistry: each payload type with its stream codec, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("serverbound");
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("clientbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /** Client to server payloads. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    /** Server to client payloads. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered (" + direction + ")");
        }
        codecs.put(type.id(), codec);
    }

    /** Stand-in hook for the receivers: whether the type has a codec in this direction. */
    public synchronized boolean standin$isRegistered(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type.id());
    }

    /**
     * Stand-in for the wire: encodes the payload with its registered codec into a netty buffer and decodes
     * a copy from it. Throws if the type has no codec in this direction or the codec leaves bytes unread.
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T standin$transfer(T payload, RegistryAccess registries) {
        StreamCodec<? super B, ?> found;
        synchronized (this) {
            found = codecs.get(payload.type().id());
        }
        if (found == null) {
            throw new IllegalArgumentException("No " + direction + " codec registered for payload type "
                    + payload.type().id());
        }
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) (StreamCodec<?, ?>) found;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            codec.encode(buf, payload);
            T copy = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes()
                        + " bytes unread after decoding");
            }
            return copy;
        } finally {
            buf.release();
        }
    }
}
