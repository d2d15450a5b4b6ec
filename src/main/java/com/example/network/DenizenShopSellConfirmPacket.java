/*
 * Defines a fieldless sell confirmation payload. DenizenShopHandler answers it by calling
 * trySellSlotItem on the open shop menu, so what is sold depends only on server-side menu state.
 */
package com.example.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C→S: confirm selling the item in the Denizen Shop sell slot.
 */
public record DenizenShopSellConfirmPacket() implements CustomPacketPayload {

    public static final Identifier ID_LOCATION = Identifier.fromNamespaceAndPath(
            "adventurermod", "denizen_shop_sell_confirm"
    );
    public static final Type<DenizenShopSellConfirmPacket> TYPE = new Type<>(ID_LOCATION);

    public static final StreamCodec<FriendlyByteBuf, DenizenShopSellConfirmPacket> CODEC =
            StreamCodec.unit(new DenizenShopSellConfirmPacket());

    @Override
    public Type<DenizenShopSellConfirmPacket> type() {
        return TYPE;
    }
}
