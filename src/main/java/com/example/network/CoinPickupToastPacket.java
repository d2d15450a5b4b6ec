/*
 * Defines the payload that carries a coin tier ordinal and a picked-up amount, serialized as two
 * VarInts through a codec registered under a namespaced identifier.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Coin pickup toast: carries one coin tier ordinal and the amount picked up for that tier.
 */
public record CoinPickupToastPacket(
    int tierOrdinal,
    int amount
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "coin_pickup_toast");
    public static final Type<CoinPickupToastPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * The decoder reads tierOrdinal first and amount second, so the writer must keep that order;
     * swapping one side alone would silently exchange the two values.
     */
    public static final StreamCodec<FriendlyByteBuf, CoinPickupToastPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> {
            buf.writeVarInt(pkt.tierOrdinal);
            buf.writeVarInt(pkt.amount);
        },
        buf -> new CoinPickupToastPacket(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<CoinPickupToastPacket> type() { return TYPE; }
}
