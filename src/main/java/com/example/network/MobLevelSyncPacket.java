/*
 * Pairs a mob's entity id with its Adventurer level for the client, written as two VarInts in
 * field order.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Mob level sync: the Adventurer level of the mob with this entity id.
 */
public record MobLevelSyncPacket(
    int entityId,
    int level
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "mob_level_sync");
    public static final Type<MobLevelSyncPacket> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, MobLevelSyncPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> {
            // The reader passes readVarInt() twice as constructor arguments, and these are
            // evaluated left to right, so it reads entityId and then level; this write order must
            // match or the two values swap on the client.
            buf.writeVarInt(pkt.entityId);
            buf.writeVarInt(pkt.level);
        },
        buf -> new MobLevelSyncPacket(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<MobLevelSyncPacket> type() { return TYPE; }
}
