package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: spend one gift point on a stat.
 *
 * @param statName must match a {@link com.example.PlayerData.GiftStat} name exactly
 */
public record ApplyGiftPacket(String statName) implements CustomPacketPayload {

    public static final Type<ApplyGiftPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "apply_gift"));

    public static final StreamCodec<FriendlyByteBuf, ApplyGiftPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, ApplyGiftPacket::statName,
        ApplyGiftPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
