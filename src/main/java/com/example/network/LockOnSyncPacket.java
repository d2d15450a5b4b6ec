/*
 * Carries the server's current lock-on target to the client as a single entity id, with a negative
 * id standing for no lock.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: the entity the player is locked on to; a negative id means no lock.
 */
public record LockOnSyncPacket(int entityId) implements CustomPacketPayload {
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "lock_on_sync");
    public static final Type<LockOnSyncPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * Writer and reader stay symmetric, one VarInt out and one VarInt in, so a negative id such as
     * -1 survives the round trip unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, LockOnSyncPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeVarInt(pkt.entityId()),
            buf -> new LockOnSyncPacket(buf.readVarInt())
    );

    @Override
    public Type<LockOnSyncPacket> type() {
        return TYPE;
    }
}
