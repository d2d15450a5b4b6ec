/*
 * Registers a server receiver that turns a tier conversion request into a call on the open coin
 * pouch container. The network callback only captures the player and defers the work to the server
 * thread. There, the request acts only if the open menu is a chest menu backed by a coin pouch
 * container and the ordinal names a real tier.
 */
package com.example.network;

import com.example.CoinBundleContents;
import com.example.CoinBundleItem;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;

/**
 * Registers the server-side receiver for {@link CoinPouchConvertPacket}.
 */
public final class CoinPouchHandler {

    private CoinPouchHandler() {}

    public static void register() {
        // Handle per-tier conversion requests
        ServerPlayNetworking.registerGlobalReceiver(CoinPouchConvertPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                AbstractContainerMenu menu = player.containerMenu;
                if (!(menu instanceof ChestMenu chestMenu)) return;
                Container container = chestMenu.getContainer();
                if (!(container instanceof CoinBundleItem.CoinPouchContainer pouchContainer)) return;
                CoinBundleContents.Tier[] tiers = CoinBundleContents.Tier.values();
                int ordinal = payload.tierOrdinal();
                // Rejects ordinals outside the Tier array, such as -1 or values().length, which
                // would otherwise throw when indexing tiers.
                if (ordinal < 0 || ordinal >= tiers.length) return;
                pouchContainer.tryConvert(player, tiers[ordinal], payload.up());
            });
        });
    }
}
