package com.example;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon mastery kinds, each with levels 0-10 earned by XP while using the weapon
 * (see {@link WeaponMasteryManager}).
 */
public enum WeaponMasteryType {
    SWORD("Sword Mastery"),
    AXE("Axe Mastery"),
    FIST("Fist Mastery"),
    SCYTHE("Scythe Mastery"),
    BOW("Bow Mastery"),
    SHIELD("Shield Mastery");

    public static final int MAX_LEVEL = 10;
    /** Tooltip / message color of mastery lines (gold). */
    public static final int MASTERY_COLOR = 0xE8B04A;

    // Cumulative XP needed for each level (index = level).
    private static final int[] LEVEL_XP = {0, 50, 150, 300, 500, 800, 1200, 1700, 2300, 3000, 4000};

    private final String label;

    WeaponMasteryType(String label) {
        this.label = label;
    }

    public String masteryLabel() {
        return label;
    }

    /** Cumulative XP at which {@code level} is reached (clamped to 0..10). */
    public static int xpForLevel(int level) {
        return LEVEL_XP[Math.max(0, Math.min(MAX_LEVEL, level))];
    }

    public static int levelForXp(int xp) {
        int level = 0;
        while (level < MAX_LEVEL && xp >= LEVEL_XP[level + 1]) level++;
        return level;
    }

    public static int maxXp() {
        return LEVEL_XP[MAX_LEVEL];
    }

    /** Extra damage fraction: +2% per level (+20% at level 10). */
    public static float damageBonusForLevel(int level) {
        return 0.02f * Math.max(0, level);
    }

    /** Share of blocked damage reflected to the attacker: +3% per level (+30% at level 10). */
    public static float shieldReflectPctForLevel(int level) {
        return 0.03f * Math.max(0, level);
    }

    /**
     * The melee mastery of the held stack: an empty hand is FIST; scythes, swords (the Rift Swords
     * included) and axes (the Battle Axes included) theirs; null for anything else (bows and shields
     * are tracked by their own hooks).
     */
    public static WeaponMasteryType fromMeleeItem(ItemStack stack) {
        if (stack.isEmpty()) return FIST;
        Item item = stack.getItem();
        if (item instanceof ScytheItem || item instanceof CrystariteScytheItem) return SCYTHE;
        if (stack.is(ItemTags.SWORDS) || item instanceof RiftSwordItem || item instanceof CrystariteRiftSwordItem) return SWORD;
        if (stack.is(ItemTags.AXES) || item instanceof BattleAxeItem || item instanceof CrystariteBattleAxeItem) return AXE;
        return null;
    }
}
