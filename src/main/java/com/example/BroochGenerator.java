package com.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;

public final class BroochGenerator {
    private BroochGenerator() {}

    /** Probability of a brooch dropping from a mob kill. */
    public static final float DROP_CHANCE = 0.10f;

    /**
     * Roll for a brooch drop using random rarity (fallback when no mob level is available).
     * 10% chance to drop. Rarity rolled with weighted random.
     */
    public static BroochRoll tryRollDrop(RandomSource random) {
        // nextFloat is in [0, 1), so values under 0.10 pass, about 10% of rolls. Null means no
        // drop.
        if (random.nextFloat() >= DROP_CHANCE) return null;
        return roll(random);
    }

    /**
     * Roll for a brooch drop with a specific mob level for level-aware rarity weighting.
     * 10% chance to drop. Rarity rolled using level-scaled weighting table.
     */
    public static BroochRoll tryRollDrop(RandomSource random, int mobLevel) {
        if (random.nextFloat() >= DROP_CHANCE) return null;
        return roll(random, mobLevel);
    }

    /**
     * Generate a rolled brooch with a random rarity tier (weighted by drop chance).
     */
    public static BroochRoll roll(RandomSource random) {
        return roll(random, BroochRarity.rollRarity(random));
    }

    /**
     * Generate a rolled brooch using level-aware rarity weighting.
     * At higher levels, weaker rarities are excluded from eligibility.
     */
    public static BroochRoll roll(RandomSource random, int mobLevel) {
        return roll(random, BroochRarity.rollRarity(random, mobLevel));
    }

    /**
     * Generate a rolled brooch with a specific rarity tier.
     * Selects n random affix types eligible for the rarity, and assigns the rarity's value to all.
     */
    public static BroochRoll roll(RandomSource random, BroochRarity rarity) {
        List<BroochAffixType> eligible = new ArrayList<>();
        for (BroochAffixType type : BroochAffixType.values()) {
            if (type.isEligibleFor(rarity)) {
                eligible.add(type);
            }
        }

        // Collections.shuffle needs a java.util.Random, so one seeded from the RandomSource is
        // used. The shuffle therefore follows the RandomSource state.
        Collections.shuffle(eligible, new Random(random.nextLong()));

        // Taking from a shuffled list gives distinct types. COMMON picks 1 of the 9 types without
        // a RARE minimum; LEGENDARY picks 5 of all 11.
        int attrCount = Math.min(rarity.attributeCount(), eligible.size());
        List<BroochRoll.AffixRoll> affixes = new ArrayList<>(attrCount);
        for (int i = 0; i < attrCount; i++) {
            BroochAffixType type = eligible.get(i);
            // Every affix on a brooch gets the same value, the rarity's affixValue.
            affixes.add(new BroochRoll.AffixRoll(type, rarity.affixValue()));
        }

        // Stored as an unmodifiable copy.
        return new BroochRoll(rarity, List.copyOf(affixes));
    }
}
