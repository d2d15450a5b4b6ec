/*
 * Delivers a labelled XP amount to the client for a toast, such as a skill name with its gain.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client: XP toast, e.g. "Magic" +12 or "Sword Mastery" +1.
 */
public record XpGainPacket(String label, int amount) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "xp_gain");
    public static final Type<XpGainPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * Fields go out in record order, the label as UTF-8 and then the amount as a VarInt, and the
     * composite codec reads them back in that order into the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, XpGainPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, XpGainPacket::label,
            ByteBufCodecs.VAR_INT,     XpGainPacket::amount,
            XpGainPacket::new
        );

    @Override
    public Type<XpGainPacket> type() { return TYPE; }
}
