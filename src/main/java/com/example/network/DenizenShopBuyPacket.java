/*
 * Defines the payload that carries a stock slot index and a purchase quantity as two VarInts,
 * which DenizenShopHandler passes unchanged to the open shop menu's buy method.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: Denizen Shop purchase from a stock slot.
 */
public record DenizenShopBuyPacket(
        int stockIndex,
        int quantity
) implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath(
            "adventurermod", "denizen_shop_buy"
    );
    public static final Type<DenizenShopBuyPacket> TYPE = new Type<>(ID_LOCATION);

    /**
     * Both sides use the same order, stockIndex then quantity, and apply no bounds, so negative or
     * oversized values reach the receiver as sent.
     */
    public static final StreamCodec<FriendlyByteBuf, DenizenShopBuyPacket> CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.stockIndex());
                buf.writeVarInt(pkt.quantity());
            },
            buf -> new DenizenShopBuyPacket(buf.readVarInt(), buf.readVarInt())
    );

    @Override
    public Type<DenizenShopBuyPacket> type() {
        return TYPE;
    }
}
