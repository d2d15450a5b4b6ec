/*
 * Carries to the client the level XP lost on the last death, encoded as a single VarInt.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client: level XP lost on the last death, shown after respawn.
 */
public record XpLossPacket(int amount) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "xp_loss");
    public static final Type<XpLossPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * A VarInt takes one byte for amounts from 0 to 127 and more bytes for larger ones.
     */
    public static final StreamCodec<FriendlyByteBuf, XpLossPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, XpLossPacket::amount,
            XpLossPacket::new
        );

    @Override
    public Type<XpLossPacket> type() { return TYPE; }
}
