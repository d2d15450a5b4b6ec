/*
 * Carries one boolean from server to client in a payload typed by the has_increased_capacity
 * identifier.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S→C: whether the player has Increased Capacity (the 18 extra slots) equipped.
 */
public record HasIncreasedCapacityPacket(
        boolean has
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath(
            "adventurermod", "has_increased_capacity"
    );
    public static final Type<HasIncreasedCapacityPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * The hand-written codec writes and reads exactly one boolean, in the same order, so encoder
     * and decoder stay matched; true goes over as a single byte 1.
     */
    public static final StreamCodec<FriendlyByteBuf, HasIncreasedCapacityPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeBoolean(pkt.has()),
            buf -> new HasIncreasedCapacityPacket(buf.readBoolean())
    );

    @Override
    public Type<HasIncreasedCapacityPacket> type() {
        return TYPE;
    }
}
