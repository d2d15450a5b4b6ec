package com.example;

import com.example.menu.DenizenShopMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rolls a Denizen's shop stock: between {@link #MIN_OFFERS} and 9 different
 * tradeable items (see {@link ItemValues#tradeableItems()}). Cheap items are
 * offered often and in stacks, valuable ones rarely and one at a time.
 * The shop prices each offer from {@link ItemValues#getBaseValue}.
 */
public final class DenizenShopStock {
    private DenizenShopStock() {}

    private static final int MIN_OFFERS = 4;
    private static final int MAX_OFFERS = DenizenShopMenu.STOCK_COUNT;

    /** Copper value limits of the price bands (cheap / common / valuable / treasure). */
    private static final long CHEAP_MAX = 100L;
    private static final long COMMON_MAX = 1_000L;
    private static final long VALUABLE_MAX = 10_000L;

    public static List<ItemStack> roll(RandomSource random, ServerLevel level) {
        List<Item> pool = new ArrayList<>(ItemValues.tradeableItems());
        int offers = MIN_OFFERS + random.nextInt(MAX_OFFERS - MIN_OFFERS + 1);
        List<ItemStack> stock = new ArrayList<>(MAX_OFFERS);
        for (int i = 0; i < offers && !pool.isEmpty(); i++) {
            Item item = pickWeighted(pool, random);
            pool.remove(item);
            ItemStack stack = new ItemStack(item);
            stack.setCount(Math.min(stack.getMaxStackSize(), countFor(copperValue(item), random)));
            stock.add(stack);
        }
        return stock;
    }

    private static Item pickWeighted(List<Item> pool, RandomSource random) {
        int total = 0;
        for (Item item : pool) total += weightFor(copperValue(item));
        int roll = random.nextInt(total);
        for (Item item : pool) {
            roll -= weightFor(copperValue(item));
            if (roll < 0) return item;
        }
        return pool.get(pool.size() - 1);
    }

    private static long copperValue(Item item) {
        return ItemValues.getBaseValue(new ItemStack(item)).map(ItemValues::toCopperEquivalent).orElse(0L);
    }

    private static int weightFor(long value) {
        if (value <= CHEAP_MAX) return 12;
        if (value <= COMMON_MAX) return 6;
        if (value <= VALUABLE_MAX) return 2;
        return 1;
    }

    private static int countFor(long value, RandomSource random) {
        if (value <= CHEAP_MAX) return 4 + random.nextInt(13);  // 4..16
        if (value <= COMMON_MAX) return 1 + random.nextInt(4);  // 1..4
        return 1;
    }
}
