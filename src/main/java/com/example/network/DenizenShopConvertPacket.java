/*
 * Defines the payload for a shop coin conversion request, whose only data is one boolean direction
 * flag written as a single byte.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: request coin conversion in Denizen Shop.
 */
public record DenizenShopConvertPacket(
        boolean up
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath(
            "adventurermod", "denizen_shop_convert"
    );
    public static final Type<DenizenShopConvertPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * The decoder rebuilds the record from that one boolean, which DenizenShopHandler forwards as
     * the direction argument of tryConvert.
     */
    public static final StreamCodec<FriendlyByteBuf, DenizenShopConvertPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeBoolean(pkt.up()),
            buf -> new DenizenShopConvertPacket(buf.readBoolean())
    );

    @Override
    public Type<DenizenShopConvertPacket> type() {
        return TYPE;
    }
}
