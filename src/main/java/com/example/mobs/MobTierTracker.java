package com.example.mobs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Server-side storage for per-entity tier, level, power, flags and damage
 * multiplier, keyed by entity UUID.  Data is session-only.
 */
public class MobTierTracker {

    /**
     * Plain HashMaps with no synchronization, so every access has to stay on one thread.
     */
    private static final Map<UUID, Integer> tierMap             = new HashMap<>();
    private static final Map<UUID, Double>  damageMultiplierMap = new HashMap<>();
    private static final Map<UUID, MobPower>  powerMap           = new HashMap<>();
    private static final Map<UUID, Boolean> mutantMap           = new HashMap<>();
    private static final Map<UUID, Boolean> spellcasterMap      = new HashMap<>();
    private static final Map<UUID, Boolean> generalMap          = new HashMap<>();
    private static final Map<UUID, Integer> levelMap            = new HashMap<>();

    // Game time (in ticks) of the last level gained from a kill.
    private static final Map<UUID, Long> lastKillLevelUpMap = new HashMap<>();

    // Minimum game time between two levels gained from kills.
    private static final long KILL_LEVEL_UP_COOLDOWN_TICKS = 12000L; // 10 minutes at 20 ticks/second

    /**
     * Whether enough game time has passed since the last level gained from a
     * kill to allow another.
     */
    public static boolean canLevelUpFromKill(UUID uuid, long currentGameTime) {
        Long last = lastKillLevelUpMap.get(uuid);
        // A UUID with no record always passes. Example: last = 1000, now = 13000 gives 12000 >=
        // 12000, so the level-up is allowed.
        return last == null || currentGameTime - last >= KILL_LEVEL_UP_COOLDOWN_TICKS;
    }

    /**
     * Records {@code currentGameTime} as the moment of the last level gained
     * from a kill, restarting the cooldown.
     */
    public static void markLeveledUpFromKill(UUID uuid, long currentGameTime) {
        lastKillLevelUpMap.put(uuid, currentGameTime);
    }

    // --- Tier ---

    public static void setTier(UUID uuid, int tier) {
        tierMap.put(uuid, tier);
    }

    public static int getTier(UUID uuid) {
        // Unknown UUIDs read as tier 0, the same as an explicitly stored 0.
        return tierMap.getOrDefault(uuid, 0);
    }

    // --- Level ---

    public static void setLevel(UUID uuid, int level) {
        levelMap.put(uuid, level);
    }

    public static int getLevel(UUID uuid) {
        return levelMap.getOrDefault(uuid, 0);
    }

    // --- Damage multiplier (defaults to 1.0) ---

    public static void setDamageMultiplier(UUID uuid, double multiplier) {
        damageMultiplierMap.put(uuid, multiplier);
    }

    public static double getDamageMultiplier(UUID uuid) {
        return damageMultiplierMap.getOrDefault(uuid, 1.0);
    }

    // --- Mob power ---

    public static void setPower(UUID uuid, MobPower power) {
        powerMap.put(uuid, power);
    }

    public static MobPower getPower(UUID uuid) {
        // Unlike the other getters, this has no default and returns null when no power has been
        // set.
        return powerMap.get(uuid);
    }

    // --- Mutant flag ---

    public static void setMutant(UUID uuid, boolean isMutant) {
        mutantMap.put(uuid, isMutant);
    }

    public static boolean isMutant(UUID uuid) {
        return mutantMap.getOrDefault(uuid, false);
    }

    // --- Spellcaster flag ---

    public static void setSpellcaster(UUID uuid, boolean isSpellcaster) {
        spellcasterMap.put(uuid, isSpellcaster);
    }

    public static boolean isSpellcaster(UUID uuid) {
        return spellcasterMap.getOrDefault(uuid, false);
    }

    // --- General flag ---

    public static void setGeneral(UUID uuid, boolean isGeneral) {
        generalMap.put(uuid, isGeneral);
    }

    public static boolean isGeneral(UUID uuid) {
        return generalMap.getOrDefault(uuid, false);
    }

    /** Call this when an entity is removed from the world to avoid unbounded growth. */
    public static void remove(UUID uuid) {
        // Every map above must be cleared here. A map added without a matching remove keeps
        // entries for entities that no longer exist.
        tierMap.remove(uuid);
        damageMultiplierMap.remove(uuid);
        powerMap.remove(uuid);
        mutantMap.remove(uuid);
        spellcasterMap.remove(uuid);
        generalMap.remove(uuid);
        levelMap.remove(uuid);
        lastKillLevelUpMap.remove(uuid);
    }
}
