package com.example.spells;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Spell cooldowns per caster (player or mob UUID) and cooldown key. Players
 * keep slot B under {@code id + "_B"}. Ticks are the server tick count.
 */
public final class SpellCooldownTracker {

    /** Caster → cooldown key → server tick at which the cooldown ends. */
    private static final Map<UUID, Map<String, Integer>> READY_AT = new HashMap<>();

    private SpellCooldownTracker() {}

    public static void startCooldown(UUID caster, String id, int currentTick, int durationTicks) {
        if (durationTicks <= 0) {
            clear(caster, id);
            return;
        }
        READY_AT.computeIfAbsent(caster, k -> new HashMap<>()).put(id, currentTick + durationTicks);
    }

    public static boolean isOnCooldown(UUID caster, String id, int currentTick) {
        return remaining(caster, id, currentTick) > 0;
    }

    /** Ticks left before the spell can be cast again; 0 when ready. */
    public static int remaining(UUID caster, String id, int currentTick) {
        Map<String, Integer> keys = READY_AT.get(caster);
        Integer readyAt = keys == null ? null : keys.get(id);
        if (readyAt == null) return 0;
        if (readyAt <= currentTick) {
            keys.remove(id);
            if (keys.isEmpty()) READY_AT.remove(caster);
            return 0;
        }
        return readyAt - currentTick;
    }

    public static void clear(UUID caster, String id) {
        Map<String, Integer> keys = READY_AT.get(caster);
        if (keys == null) return;
        keys.remove(id);
        if (keys.isEmpty()) READY_AT.remove(caster);
    }
}
