/*
 * A request with no data from client to server to open the Codex.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client → Server: request to open the Adventurer Codex; carries no data.
 */
public record OpenCodexPacket() implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "open_codex");
    public static final Type<OpenCodexPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * The unit codec writes no bytes and always decodes to this one shared instance, so the
     * packet's arrival is the whole message.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenCodexPacket> CODEC =
        StreamCodec.unit(new OpenCodexPacket());

    @Override
    public Type<OpenCodexPacket> type() { return TYPE; }
}
