package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;

/**
 * Persistent contents of a {@link CoinBundleItem} stack: four independent coin counters, one per coin tier.
 *
 * <ul>
 *     <li>Bundles can hold up to {@link #MAX_PER_TIER} coins per tier; counts are clamped to [0, {@link #MAX_PER_TIER}]</li>
 *  </ul>
 */
public record CoinBundleContents(int copper, int iron, int gold, int emerald) {

    /** How many coins of one tier equal one coin of the next higher tier. */
    public static final int TIER_RATIO = 10;

    /** How many coins of a single tier one bundle can hold. */
    public static final int MAX_PER_TIER = 10_000;

    public static final CoinBundleContents EMPTY = new CoinBundleContents(0, 0, 0, 0);

    /**
     * Missing keys decode as 0, so an empty tag gives EMPTY contents.
     */
    public static final Codec<CoinBundleContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("copper", 0).forGetter(CoinBundleContents::copper),
            Codec.INT.optionalFieldOf("iron", 0).forGetter(CoinBundleContents::iron),
            Codec.INT.optionalFieldOf("gold", 0).forGetter(CoinBundleContents::gold),
            Codec.INT.optionalFieldOf("emerald", 0).forGetter(CoinBundleContents::emerald)
    ).apply(instance, CoinBundleContents::new));

    /**
     * With counts clamped to 0..10,000, each VAR_INT takes 1–2 bytes, since 10,000 < 16,384.
     */
    public static final StreamCodec<ByteBuf, CoinBundleContents> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CoinBundleContents::copper,
            ByteBufCodecs.VAR_INT, CoinBundleContents::iron,
            ByteBufCodecs.VAR_INT, CoinBundleContents::gold,
            ByteBufCodecs.VAR_INT, CoinBundleContents::emerald,
            CoinBundleContents::new);

    /**
     * Every construction path is clamped, including codec decoding and with(). Example: −5 becomes
     * 0 and 12,000 becomes 10,000.
     */
    public CoinBundleContents {
        copper = clamp(copper);
        iron = clamp(iron);
        gold = clamp(gold);
        emerald = clamp(emerald);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(MAX_PER_TIER, value));
    }

    public boolean isEmpty() {
        return copper == 0 && iron == 0 && gold == 0 && emerald == 0;
    }

    /** The four coin tiers, from lowest to highest value. */
    public enum Tier {
        /**
         * The supplier reads the ModItems field on each call, not when the enum is initialised.
         */
        COPPER(() -> ModItems.COPPER_COIN),
        IRON(() -> ModItems.IRON_COIN),
        GOLD(() -> ModItems.GOLD_COIN),
        EMERALD(() -> ModItems.EMERALD_COIN);

        private final Supplier<Item> itemSupplier;

        Tier(Supplier<Item> itemSupplier) {
            this.itemSupplier = itemSupplier;
        }

        public Item item() {
            return itemSupplier.get();
        }

        /** Maps a coin {@link Item} back to its tier, or {@code null} for non-coin items. */
        public static Tier ofItem(Item item) {
            // Linear scan over the four tiers. Any item that is not a coin gives null, so callers
            // must handle null.
            for (Tier tier : values()) {
                if (tier.item() == item) {
                    return tier;
                }
            }
            return null;
        }
    }

    public int get(Tier tier) {
        return switch (tier) {
            case COPPER -> copper;
            case IRON -> iron;
            case GOLD -> gold;
            case EMERALD -> emerald;
        };
    }

    /** How many more coins of the given tier fit in this bundle. */
    public int roomFor(Tier tier) {
        // Because counts are clamped, this is always in 0..MAX_PER_TIER.
        return MAX_PER_TIER - get(tier);
    }

    /**
     * newAmount passes through the clamping constructor, so anything above MAX_PER_TIER is dropped
     * silently. Check roomFor before adding.
     */
    public CoinBundleContents with(Tier tier, int newAmount) {
        return switch (tier) {
            case COPPER -> new CoinBundleContents(newAmount, iron, gold, emerald);
            case IRON -> new CoinBundleContents(copper, newAmount, gold, emerald);
            case GOLD -> new CoinBundleContents(copper, iron, newAmount, emerald);
            case EMERALD -> new CoinBundleContents(copper, iron, gold, newAmount);
        };
    }
}
