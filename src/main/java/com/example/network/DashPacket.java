package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: dash request.
 *
 * @param direction 0 forward, 1 back, 2 left, 3 right
 * @param yaw       the player's yaw when the key was pressed
 * @param pitch     the player's pitch when the key was pressed
 */
public record DashPacket(byte direction, float yaw, float pitch) implements CustomPacketPayload {

    public static final Type<DashPacket> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "dash"));

    public static final StreamCodec<FriendlyByteBuf, DashPacket> CODEC = StreamCodec.composite(
        ByteBufCodecs.BYTE,  DashPacket::direction,
        ByteBufCodecs.FLOAT, DashPacket::yaw,
        ByteBufCodecs.FLOAT, DashPacket::pitch,
        DashPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
