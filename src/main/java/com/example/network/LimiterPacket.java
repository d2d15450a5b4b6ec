package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: sets the limiter percentage for one stat.
 *
 * @param statName must match a {@link com.example.PlayerData.LimiterStat} name exactly
 * @param pct      percentage
 */
public record LimiterPacket(String statName, int pct) implements CustomPacketPayload {

    /**
     * The id must be identical on client and server or the payload is not matched.
     */
    public static final Type<LimiterPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "limiter"));

    /**
     * Wire order is a UTF-8 string and then a VarInt. Both sides must use the same order, and a
     * negative pct still takes the full five VarInt bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, LimiterPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, LimiterPacket::statName,
        ByteBufCodecs.VAR_INT,     LimiterPacket::pct,
        LimiterPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
