/*
 * Tells the client which preview color the active soup cauldron at a block position shows, or that
 * the preview is cleared.
 */
package com.example.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client: preview color of an active soup cauldron; {@code -1} clears it.
 */
public record SoupCauldronActiveSyncPacket(BlockPos pos, int color) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION =
            Identifier.fromNamespaceAndPath("adventurermod", "soup_cauldron_active_sync");
    public static final Type<SoupCauldronActiveSyncPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * The position is written first, then the color as a fixed four-byte int rather than a VarInt,
     * so the clearing value -1 costs four bytes. The reader takes both in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, SoupCauldronActiveSyncPacket> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC, SoupCauldronActiveSyncPacket::pos,
            ByteBufCodecs.INT,     SoupCauldronActiveSyncPacket::color,
            SoupCauldronActiveSyncPacket::new
        );

    @Override
    public Type<SoupCauldronActiveSyncPacket> type() { return TYPE; }
}
