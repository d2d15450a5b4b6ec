package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Weighted rarity roll for picking skills of a given grim tier.
 */
public class SkillRoller {
    /**
     * The tier must hold at least one skill; otherwise the pool below is empty and nextInt(0)
     * throws IllegalArgumentException.
     */
    private static final Random RANDOM = new Random();

    /* Rarity weights (percentages out of 100). Common dominates heavily. */
    private static final int COMMON_WEIGHT = 65;
    private static final int UNCOMMON_WEIGHT = 20;
    private static final int RARE_WEIGHT = 10;
    private static final int EPIC_WEIGHT = 4;
    private static final int LEGENDARY_WEIGHT = 1;
    private static final int TOTAL_WEIGHT = 100;

    /**
     * Roll a random skill for the given player and grim tier, using the weighted
     * rarity distribution. Falls back to a skill from the same grim tier if the
     * rolled rarity has no matches for that tier. Also registers the skill in
     * {@link PlayerData#seenSkills}.
     */
    public static Skill roll(PlayerData data, int grimTier) {
        // Rarity is drawn before the tier is consulted, so a tier lacking the rolled rarity falls
        // back to a uniform pick over the whole tier rather than a re-roll.
        Skill.Rarity rarity = rollRarity();
        List<Skill> pool = allForTierAndRarity(grimTier, rarity);
        if (pool.isEmpty()) pool = allForTier(grimTier);

        Skill result = pool.get(RANDOM.nextInt(pool.size()));
        data.seenSkills.add(result);
        return result;
    }

    /**
     * Same as {@link #roll(PlayerData, int)} but guarantees the returned skill
     * has NOT been granted to the player yet. Will look within the rolled rarity
     * first, and widen to the whole grim tier's not-yet-unlocked pool if needed.
     * Returns null if every skill in this grim tier is already unlocked. Also
     * registers the new skill in {@link PlayerData#seenSkills}.
     */
    public static Skill rollNew(PlayerData data, int grimTier) {
        // Checking the whole tier first guarantees the fallback pool below is non-empty, so
        // nextInt never receives 0.
        List<Skill> notYetUnlocked = notYetUnlockedForTier(data, grimTier, null);
        if (notYetUnlocked.isEmpty()) return null;

        Skill.Rarity rarity = rollRarity();
        List<Skill> pool = notYetUnlockedForTier(data, grimTier, rarity);
        if (pool.isEmpty()) pool = notYetUnlocked;

        Skill result = pool.get(RANDOM.nextInt(pool.size()));
        data.seenSkills.add(result);
        return result;
    }

    /**
     * A null rarity matches every rarity.
     */
    private static List<Skill> notYetUnlockedForTier(PlayerData data, int grimTier, Skill.Rarity rarity) {
        List<Skill> pool = new ArrayList<>();
        for (Skill s : Skill.values()) {
            if (s.grimTier == grimTier
                    && (rarity == null || s.rarity == rarity)
                    && !data.isUnlocked(s)) {
                pool.add(s);
            }
        }
        return pool;
    }

    private static Skill.Rarity rollRarity() {
        // Rolls 0-99. 0-64 is common, 65-84 uncommon, 85-94 rare, 95-98 epic and 99 legendary. For
        // example, 90 becomes 25, then 5, which is rare. The weights must sum to TOTAL_WEIGHT, and
        // legendary takes whatever remains.
        int roll = RANDOM.nextInt(TOTAL_WEIGHT);
        if (roll < COMMON_WEIGHT) return Skill.Rarity.COMMON;
        roll -= COMMON_WEIGHT;
        if (roll < UNCOMMON_WEIGHT) return Skill.Rarity.UNCOMMON;
        roll -= UNCOMMON_WEIGHT;
        if (roll < RARE_WEIGHT) return Skill.Rarity.RARE;
        roll -= RARE_WEIGHT;
        if (roll < EPIC_WEIGHT) return Skill.Rarity.EPIC;
        return Skill.Rarity.LEGENDARY;
    }

    private static List<Skill> allForTierAndRarity(int grimTier, Skill.Rarity rarity) {
        List<Skill> pool = new ArrayList<>();
        for (Skill s : Skill.values())
            if (s.grimTier == grimTier && s.rarity == rarity) pool.add(s);
        return pool;
    }

    private static List<Skill> allForTier(int grimTier) {
        List<Skill> pool = new ArrayList<>();
        for (Skill s : Skill.values())
            if (s.grimTier == grimTier) pool.add(s);
        return pool;
    }
}
