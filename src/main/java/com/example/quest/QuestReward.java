package com.example.quest;

import com.example.CoinBundleContents;
import com.example.ItemValues;
import com.example.LevelEventHandler;
import com.example.ModItems;
import com.example.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Reward toolkit for quests. A reward can bundle several parts (items / coins / level EXP),
 * including items that need the world's registries via {@link #itemWithRegistry}. Each
 * {@link ItemStack} is built fresh per call.
 */
public class QuestReward {

    /** Ordered reward parts; suppliers so each grant spawns fresh stacks. */
    private final List<Supplier<ItemStack>> itemSuppliers = new ArrayList<>();
    /** Registry-aware suppliers for enchanted/equipment rewards. */
    private final List<Function<HolderLookup.Provider, ItemStack>> registryItemSuppliers = new ArrayList<>();
    /**
     * This is a running total: levelXp(50) then levelXp(25) grants 75.
     */
    private int levelXp = 0;

    public static QuestReward of() {
        return new QuestReward();
    }

    /** Adds a plain item reward. */
    public QuestReward item(Supplier<ItemStack> stack) {
        itemSuppliers.add(stack);
        return this;
    }

    /**
     * Adds an item reward that needs the world's dynamic registries (enchantments,
     * components) - e.g. a generated enchanted sword. Resolved at grant/preview time.
     */
    public QuestReward itemWithRegistry(Function<HolderLookup.Provider, ItemStack> factory) {
        registryItemSuppliers.add(factory);
        return this;
    }

    /**
     * Adds a coin reward of {@code copperEquivalent} copper value, converted into
     * copper/iron/gold/emerald coins by value. Tiers with no coins are skipped.
     */
    public QuestReward coins(long copperEquivalent) {
        // The coin split is computed once, when the reward is built. Every grant or preview then
        // creates new stacks with those same counts.
        CoinBundleContents coins = ItemValues.copperToCoins(copperEquivalent);
        addCoinTier(ModItems.COPPER_COIN, coins.copper());
        addCoinTier(ModItems.IRON_COIN, coins.iron());
        addCoinTier(ModItems.GOLD_COIN, coins.gold());
        addCoinTier(ModItems.EMERALD_COIN, coins.emerald());
        return this;
    }

    private void addCoinTier(Item coinItem, int count) {
        // Tiers with zero (or negative) counts add no supplier, so no empty coin stacks appear.
        if (count <= 0) return;
        // The lambda captures the item and count, so each call yields an independent stack that
        // the inventory can consume.
        itemSuppliers.add(() -> new ItemStack(coinItem, count));
    }

    /** Adds a flat level EXP reward. */
    public QuestReward levelXp(int amount) {
        levelXp += amount;
        return this;
    }

    /** Total level EXP this reward grants. */
    public int levelXpAmount() {
        return levelXp;
    }

    /** Snapshot of every item this reward would grant, for previews. */
    public List<ItemStack> previewItems(HolderLookup.Provider registries) {
        List<ItemStack> preview = new ArrayList<>();
        for (Supplier<ItemStack> supplier : itemSuppliers) {
            // Suppliers run here as well, so a factory that builds differently per call may
            // preview a stack other than the one it grants.
            ItemStack stack = supplier.get();
            if (!stack.isEmpty()) preview.add(stack);
        }
        for (Function<HolderLookup.Provider, ItemStack> factory : registryItemSuppliers) {
            ItemStack stack = factory.apply(registries);
            if (!stack.isEmpty()) preview.add(stack);
        }
        return preview;
    }

    /** Grants all reward parts to the player, dropping what doesn't fit, and adds any level EXP. */
    public void grant(ServerPlayer player, PlayerData data) {
        for (Supplier<ItemStack> supplier : itemSuppliers) {
            ItemStack stack = supplier.get();
            if (stack.isEmpty()) continue;
            // Inventory.add shrinks the stack by what fit. A false return or a non-empty remainder
            // means part or all of it stayed out, and that rest is dropped at the player's feet.
            if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                Containers.dropItemStack(player.level(),
                        player.getX(), player.getY(), player.getZ(), stack);
            }
        }
        // Registry-dependent items are resolved against the player's current level when granted.
        HolderLookup.Provider registries = player.level().registryAccess();
        for (Function<HolderLookup.Provider, ItemStack> factory : registryItemSuppliers) {
            ItemStack stack = factory.apply(registries);
            if (stack.isEmpty()) continue;
            if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                Containers.dropItemStack(player.level(),
                        player.getX(), player.getY(), player.getZ(), stack);
            }
        }
        // Nothing is added when the total is zero or negative.
        if (levelXp > 0) {
            LevelEventHandler.addLevelXp(player, data, levelXp);
        }
    }
}
