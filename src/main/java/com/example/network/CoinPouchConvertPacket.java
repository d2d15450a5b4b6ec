package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: request a tier conversion in the currently open Coin Pouch GUI.
 *
 * @param tierOrdinal ordinal of the *source* tier
 * @param up          direction of the conversion
 */
public record CoinPouchConvertPacket(int tierOrdinal, boolean up) implements CustomPacketPayload {

    /**
     * This namespace and path pair is the channel id, and client and server must use the same one.
     */
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "coin_pouch_convert");
    public static final Type<CoinPouchConvertPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * Wire order is tier ordinal (VarInt) then direction (one boolean byte), and the reader must
     * match it.
     */
    public static final StreamCodec<FriendlyByteBuf, CoinPouchConvertPacket> CODEC = StreamCodec.of(
        (buf, pkt) -> {
            buf.writeVarInt(pkt.tierOrdinal());
            buf.writeBoolean(pkt.up());
        },
        buf -> new CoinPouchConvertPacket(buf.readVarInt(), buf.readBoolean())
    );

    @Override
    public Type<CoinPouchConvertPacket> type() { return TYPE; }
}
