package com.example.client;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side state of the Increased Capacity extra slots: whether the player has them,
 * and the contents of the 18 slots as last synced by the server.
 */
public final class ExtraSlotsClientState {
    public static final int SLOT_COUNT = 18;

    private static boolean hasIncreasedCapacity = false;
    private static final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    private ExtraSlotsClientState() {}

    public static void setHasIncreasedCapacity(boolean has) {
        hasIncreasedCapacity = has;
    }

    public static boolean hasIncreasedCapacity() {
        return hasIncreasedCapacity;
    }

    public static void setItems(List<ItemStack> synced) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            items.set(i, i < synced.size() ? synced.get(i) : ItemStack.EMPTY);
        }
    }

    public static ItemStack getItem(int slot) {
        return items.get(slot);
    }
}
