/*
 * Defines a payload with no fields whose codec writes no bytes, so the message carries meaning
 * only through its identifier.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Request to open the coin pouch GUI; carries no data.
 */
public record CoinPouchOpenPacket() implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "coin_pouch_open");
    public static final Type<CoinPouchOpenPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * A unit codec hands back this one shared instance on every decode.
     */
    public static final StreamCodec<FriendlyByteBuf, CoinPouchOpenPacket> CODEC =
        StreamCodec.unit(new CoinPouchOpenPacket());

    @Override
    public Type<CoinPouchOpenPacket> type() { return TYPE; }
}
