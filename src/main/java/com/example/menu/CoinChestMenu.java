package com.example.menu;

import com.example.CoinBundleItem;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The coin pouch's 6x9 chest view: a plain six-row chest menu (so the client shows a vanilla chest
 * screen) whose pouch slots only take coins.
 */
public class CoinChestMenu extends ChestMenu {
    private static final int ROWS = 6;

    public CoinChestMenu(int syncId, Inventory inventory, CoinBundleItem.CoinPouchContainer container) {
        super(MenuType.GENERIC_9x6, syncId, inventory, container, ROWS);
        for (int i = 0; i < ROWS * 9; i++) {
            Slot old = this.slots.get(i);
            int index = i;
            Slot coinSlot = new Slot(container, index, old.x, old.y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return container.canPlaceItem(index, stack);
                }
            };
            coinSlot.index = old.index;
            this.slots.set(i, coinSlot);
        }
    }
}
