/*
 * Registers three server receivers, for shop coin conversion, sell confirmation and stock
 * purchase. Each captures the player in the network callback, then defers to the server thread.
 * There it acts only if the player's open menu is a DenizenShopMenu; otherwise the request is
 * dropped without reply.
 */
package com.example.network;

import com.example.menu.DenizenShopMenu;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class DenizenShopHandler {
    private DenizenShopHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(DenizenShopConvertPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                AbstractContainerMenu menu = player.containerMenu;
                // A request that arrives after the shop was closed or replaced finds a different
                // containerMenu and is ignored.
                if (!(menu instanceof DenizenShopMenu shopMenu)) return;
                shopMenu.tryConvert(player, payload.up());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(DenizenShopSellConfirmPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (!(menu instanceof DenizenShopMenu shopMenu)) return;
                // The confirmation carries no data, so the item sold comes from the server-side
                // menu rather than from the client.
                shopMenu.trySellSlotItem(player);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(DenizenShopBuyPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (!(menu instanceof DenizenShopMenu shopMenu)) return;
                // Index and quantity go to tryBuyStock exactly as received; this handler makes no
                // range check.
                shopMenu.tryBuyStock(player, payload.stockIndex(), payload.quantity());
            });
        });
    }
}
