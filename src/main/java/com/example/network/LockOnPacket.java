package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: lock on to the entity with this id, or release the lock when the id is negative.
 */
public record LockOnPacket(int entityId) implements CustomPacketPayload {
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "lock_on");
    public static final Type<LockOnPacket> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, LockOnPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeVarInt(pkt.entityId()),
            buf -> new LockOnPacket(buf.readVarInt())
    );

    @Override
    public Type<LockOnPacket> type() {
        return TYPE;
    }
}
