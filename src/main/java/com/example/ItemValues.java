package com.example;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Static base value table for shop items. Tune by editing the base copper value
 *  on each line -- the coin breakdown is derived in integer copper math so
 *  denominations always reduce cleanly.
 *
 *  Anchors: Iron = 10 copper, Gold = 100 copper, Emerald = 1000 copper.
 */
public final class ItemValues {
    private ItemValues() {}

    /** Anchor values for typed coin bundles. Copper is the base denomination. */
    private static final long COPPER_PER_IRON = 10L;
    /**
     * Worked example of the anchors: 1234 copper breaks down as 1 emerald, 2 gold, 3 iron and 4
     * copper.
     */
    private static final long COPPER_PER_GOLD = 100L;
    private static final long COPPER_PER_EMERALD = 1000L;

    /** Average copper earned per mob kill. */
    @SuppressWarnings("unused")
    private static final double AVERAGE_COPPER_PER_KILL = 3.58;

    // ---- Item base prices --------------------------------------------------
    //
    // Direct item -> base copper value map.

    private static final Map<Item, Long> BASE_VALUES = new HashMap<>();

    static {
        // ---- Food -------------------------------------------------------
        put(ModItems.CRYSTALLIZED_BONE_MEAL,         15L);
        put(ModItems.CRYSTALLIZED_ROTTEN_FLESH,      50L);
        put(ModItems.CRYSTALLIZED_BONE,              50L);
        put(ModItems.CRYSTALLIZED_SPIDER_EYE,        70L);
        put(ModItems.SWEET_BERRY_DESSERT,            10L);
        put(ModItems.GLOW_BERRY_DESSERT,             14L);

        // ---- Magical Resources ------------------------------------------
        put(ModItems.MAGIC_BLAZE_TORCH,              20L);
        put(ModItems.AMARANTH_PAPER,                 25L);
        put(ModItems.MAGIC_CRYSTAL_PIECE,            10L);
        put(ModItems.CRYSTALLIZED_SLIME_BALL,      1000L);

        // ---- Magical Ingredients ----------------------------------------
        put(ModItems.MAGIC_STRING,                   30L);
        put(ModItems.MAGIC_CRYSTAL,                  90L);
        put(ModItems.ARCANE_BEETROOT,                45L);

        // ---- Drakes -----------------------------------------------------
        put(ModItems.DRAKE_BEEF,                     40L);
        put(ModItems.COOKED_DRAKE_BEEF,              65L);

        // ---- Potions ----------------------------------------------------
        put(ModItems.BASIC_MANA_POTION,             800L);

        // ---- Advanced materials ----------------------------------------
        put(ModItems.MAGIC_BLAZE_POWDER,            250L);
        put(ModItems.MAGIC_CRYSTAL_CHUNK,           500L);
        put(ModItems.VOLATILE_CRYSTAL,              650L);
        put(ModItems.CRYSTAL_KNIFE,                 700L);
        put(ModItems.MAGIC_STAFF,                  1000L);
        put(ModItems.REFINED_MANA_POTION,          1450L);
        put(ModItems.OLD_BUNDLE,                   1000L);

        // ---- Functional blocks -----------------------------------------
        put(ModItems.MANA_WELL,                     500L);

        // ---- Higher-tier materials -------------------------------------
        put(ModItems.BLAZING_CRYSTAL,               950L);
        put(ModItems.RIFT_CRYSTAL,                 9000L);
        put(ModItems.ADVANCED_MANA_POTION,         2800L);
        put(ModItems.ENCHANTED_ARCANE_BEETROOT,    3000L);

        // ---- Drake materials -------------------------------------------
        put(ModItems.DRAKE_SCALE,                  2000L);
        put(ModItems.DRAKE_CLAW,                  35000L);
        put(ModItems.NIGHTSTALKER_DRAKE_EGG,      50000L);
        put(ModItems.MINOTAUR_HORN,               45000L);
        put(ModItems.WITHERING_CRYSTAL,            5000L);

        // ---- Top-tier weapons ------------------------------------------
        put(ModItems.BATTLE_AXE,                  65000L);
        put(ModItems.SCYTHE,                      78000L);
        put(ModItems.RIFT_SWORD,                  92000L);
    }

    /**
     * BASE_VALUES is a HashMap, so putting the same item twice silently keeps only the later
     * value.
     */
    private static void put(Item item, long copperValue) {
        BASE_VALUES.put(item, copperValue);
    }

    // ---- Lookup ------------------------------------------------------------

    public static boolean isTradeable(ItemStack stack) {
        // A brooch counts as tradeable only if it carries a roll whose rarity has a price, so two
        // brooch stacks can differ here.
        return getBaseValue(stack).isPresent();
    }

    public static Optional<CoinBundleContents> getBaseValue(ItemStack stack) {
        // An empty stack is never priced, whatever its item.
        if (stack.isEmpty()) return Optional.empty();
        Item item = stack.getItem();
        // Brooches price by rarity rather than by a flat table entry.
        if (item == ModItems.BROOCH) {
            return getBroochCopperValue(stack).map(ItemValues::toCoins);
        }
        // The stack count is ignored, so this is the price of one item.
        Long copper = BASE_VALUES.get(item);
        return copper == null ? Optional.empty() : Optional.of(toCoins(copper));
    }

    /** Per-rarity copper values for Brooches. Rolled and socketed brooches both
     *  use the same five tiers.
     */
    private static final Map<BroochRarity, Long> BROOCH_VALUES = Map.of(
            BroochRarity.COMMON,    150L,
            BroochRarity.UNCOMMON,  600L,
            BroochRarity.RARE,     2200L,
            BroochRarity.EPIC,    80000L,
            BroochRarity.LEGENDARY, 1200000L
    );

    /**
     * A rolled brooch is priced before a socketed one, so a stack carrying both uses the rolled
     * rarity.
     */
    private static Optional<Long> getBroochCopperValue(ItemStack stack) {
        BroochRoll roll = stack.get(ModDataComponents.ROLLED_BROOCH);
        if (roll == null) roll = stack.get(ModDataComponents.SOCKETED_BROOCH);
        if (roll == null) return Optional.empty();
        // A rarity missing from BROOCH_VALUES gives empty, so that brooch is not tradeable.
        return Optional.ofNullable(BROOCH_VALUES.get(roll.rarity()));
    }

    /** All tradeable items, as an unmodifiable view of the internal base-price table. */
    public static Set<Item> tradeableItems() {
        // This is a live view, so it follows any later put() while callers still cannot change it.
        return Collections.unmodifiableSet(BASE_VALUES.keySet());
    }

    // ---- Coin math (integer math, clean denomination reduction) --------------

    /** Copper total -> best-fit coin breakdown: emeralds first, then gold, then
     *  iron, then copper, always using the largest denomination that fits.
     *  Negative totals are clamped to zero.
     */
    private static CoinBundleContents toCoins(long copperTotal) {
        // Zero and negative totals both give an empty bundle.
        long remaining = Math.max(0L, copperTotal);
        long emerald = remaining / COPPER_PER_EMERALD;
        remaining %= COPPER_PER_EMERALD;
        long gold = remaining / COPPER_PER_GOLD;
        remaining %= COPPER_PER_GOLD;
        long iron = remaining / COPPER_PER_IRON;
        remaining %= COPPER_PER_IRON;
        // Copper, iron and gold are each 0 to 9 here, so their int casts are exact. Emerald holds
        // the whole of total / 1000.
        return new CoinBundleContents((int) remaining, (int) iron, (int) gold, (int) emerald);
    }

    /** Raw copper total -> CBC. */
    public static CoinBundleContents copperToCoins(long copper) {
        // The same negative-to-zero clamp applies here.
        return toCoins(copper);
    }

    /** Converts a CBC back to its copper equivalent. */
    public static long toCopperEquivalent(CoinBundleContents coins) {
        // The anchors are long, so the sum is done in long even though the bundle fields are int.
        return coins.copper()
                + coins.iron()     * COPPER_PER_IRON
                + coins.gold()     * COPPER_PER_GOLD
                + coins.emerald()  * COPPER_PER_EMERALD;
    }

    /** Multiply a base CBC by a float multiplier and round-reduce to optimal coins. */
    public static CoinBundleContents applyMultiplier(CoinBundleContents base, float multiplier) {
        // Math.round on a double rounds half up. For example, 1234 copper at 1.5 gives 1851, which
        // is 1 emerald, 8 gold, 5 iron and 1 copper. A negative multiplier gives an empty bundle.
        long copper = Math.round(toCopperEquivalent(base) * (double) multiplier);
        return toCoins(copper);
    }

    /** The sell side multiplies whatever buy multiplier was actually charged by this ratio. */
    private static final double SELL_TO_BUY_RATIO = 0.25;

    public static float sellMultiplierFromBuy(float actualBuyMultiplier) {
        // For example, a buy multiplier of 2.0 gives a sell multiplier of 0.5.
        return (float) (actualBuyMultiplier * SELL_TO_BUY_RATIO);
    }
}
