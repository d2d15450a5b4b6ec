package com.example.client;

import com.example.WeaponMasteryType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Client-side cache of the player's current weapon mastery XP values.
 */
public class ClientMasteryState {

    private static final Map<WeaponMasteryType, Integer> masteryXp =
        new EnumMap<>(WeaponMasteryType.class);

    public static void set(Map<WeaponMasteryType, Integer> data) {
        // Replaces the whole cache, so types absent from data read back as 0 XP afterwards.
        masteryXp.clear();
        masteryXp.putAll(data);
    }

    /** Returns the mastery level for the given weapon type (0 if none). */
    public static int getLevel(WeaponMasteryType type) {
        if (type == null) return 0;
        // Null or unrecorded types are treated as 0 XP, giving whatever level levelForXp assigns
        // to 0.
        return WeaponMasteryType.levelForXp(masteryXp.getOrDefault(type, 0));
    }

    /** Returns the raw mastery XP for the given weapon type, or 0 if not yet earned. */
    public static int getXp(WeaponMasteryType type) {
        if (type == null) return 0;
        return masteryXp.getOrDefault(type, 0);
    }
}
