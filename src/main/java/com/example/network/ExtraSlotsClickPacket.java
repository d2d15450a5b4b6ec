package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: a click on one of the 18 extra inventory slots.
 *
 * @param slot   slot index 0-17
 * @param button 0 left, 1 right
 * @param shift  shift held (quick-move into the inventory)
 */
public record ExtraSlotsClickPacket(int slot, int button, boolean shift) implements CustomPacketPayload {

    public static final Type<ExtraSlotsClickPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("adventurermod", "extra_slots_click"));

    public static final StreamCodec<FriendlyByteBuf, ExtraSlotsClickPacket> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ExtraSlotsClickPacket::slot,
                    ByteBufCodecs.VAR_INT, ExtraSlotsClickPacket::button,
                    ByteBufCodecs.BOOL,    ExtraSlotsClickPacket::shift,
                    ExtraSlotsClickPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
