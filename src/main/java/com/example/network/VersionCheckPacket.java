/*
 * Carries one string, the mod version the server runs, to the client.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server→client on join: the mod version the server runs, compared by the client with its own.
 */
public record VersionCheckPacket(String version) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath("adventurermod", "version_check");
    public static final Type<VersionCheckPacket> TYPE = new Type<>(ID_LOCATION);
    /**
     * The version is written as length-prefixed UTF-8, so the client receives exactly the text the
     * server put in and compares it on its own side.
     */
    public static final StreamCodec<FriendlyByteBuf, VersionCheckPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, VersionCheckPacket::version,
            VersionCheckPacket::new
        );

    @Override
    public Type<VersionCheckPacket> type() { return TYPE; }
}
