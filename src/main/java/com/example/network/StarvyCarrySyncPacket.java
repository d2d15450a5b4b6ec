/*
 * Sends the Starvy a player carries as an optional compound tag. sendTo wraps a tag, or null for
 * none, and sends it to that one player.
 */
package com.example.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * S→C: the Starvy the player carries on their back, saved as a tag; null when none.
 */
public record StarvyCarrySyncPacket(CompoundTag tag) implements CustomPacketPayload {
    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "starvy_carry_sync");
    public static final Type<StarvyCarrySyncPacket> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, StarvyCarrySyncPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                // A presence flag comes before the tag so that null can cross the wire: true
                // followed by the tag, or false alone.
                buf.writeBoolean(pkt.tag() != null);
                // Nothing more is written for null, which matches the reader: it decodes a tag
                // only after reading true.
                if (pkt.tag() != null) ByteBufCodecs.COMPOUND_TAG.encode(buf, pkt.tag());
            },
            buf -> new StarvyCarrySyncPacket(buf.readBoolean() ? ByteBufCodecs.COMPOUND_TAG.decode(buf) : null)
    );

    /** Sends the carried Starvy (or null for none) to the player's client. */
    public static void sendTo(ServerPlayer player, CompoundTag tag) {
        ServerPlayNetworking.send(player, new StarvyCarrySyncPacket(tag));
    }

    @Override
    public Type<StarvyCarrySyncPacket> type() {
        return TYPE;
    }
}
