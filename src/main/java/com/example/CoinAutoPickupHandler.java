package com.example;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Routes coin pickups into {@link CoinBundleItem} coin pouches so coins fill the pouch instead of taking a standard
 * inventory slot.
 */
public final class CoinAutoPickupHandler {

    private CoinAutoPickupHandler() {
    }

    /**
     * Insert up to {@code amount} coins of {@code coinItem} into the coin pouches in the player's inventory.
     *
     * @return the number of coins that were actually inserted (0 with nothing inserted)
     */
    public static long insertIntoBundles(ServerPlayer player, Item coinItem, long amount) {
        // A zero or negative amount inserts nothing and touches no pouch.
        if (amount <= 0) {
            return 0;
        }

        // The pouch the player has open in a menu, if any; it is used directly so the open view stays in sync.
        CoinBundleItem.CoinPouchContainer openContainer = null;
        // The open menu is reused only when its container is a pouch container.
        if (player.containerMenu instanceof ChestMenu chestMenu
                && chestMenu.getContainer() instanceof CoinBundleItem.CoinPouchContainer live) {
            openContainer = live;
        }

        Inventory inventory = player.getInventory();
        long remaining = amount;

        // Loop over all items in inventory until either all coins fit into pouches, or all slots are checked.
        for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || stack.getItem() != ModItems.COIN_BUNDLE) continue; // not a pouch

            // The comparison is by reference, so only the exact stack backing the open menu uses
            // the live container. Every other pouch is loaded from its stack.
            CoinBundleItem.CoinPouchContainer container =
                    openContainer != null && openContainer.getBackingStack() == stack
                            ? openContainer // pickup is inserted directly during pouch-UI
                            : CoinBundleItem.loadContainer(stack);

            // tryInsert returns what did not fit, and the next pouch gets that remainder.
            remaining = container.tryInsert(coinItem, remaining);
        }

        // Example: 50 requested with 20 left over returns 30.
        return amount - remaining;
    }
}
