package com.example.mobs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks the last server-tick a living entity was damaged, keyed by UUID.
 * Used by {@link MobSpellAttackGoal} to decide when a mob is "actively fending
 * off" an attacker (i.e. worth popping an Energy Barrier).
 */
public final class RecentHitTracker {

    /**
     * Concurrent map, because damage events and goal ticks both read and write it. Entries stay
     * until remove is called.
     */
    private static final Map<UUID, Integer> lastHurtTick = new ConcurrentHashMap<>();

    private RecentHitTracker() {}

    /**
     * Hooks Fabric's {@code ServerLivingEntityEvents.AFTER_DAMAGE} and records
     * the server tick of every damage that was not blocked.
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
                (entity, source, baseDamageTaken, damageTaken, blocked) -> {
                    // Damage marked as blocked leaves the last recorded tick untouched, so Energy
                    // Barrier does not react to it.
                    if (blocked) return;
                    // Levels without a server, such as client-side ones, have no tick clock to
                    // record.
                    if (entity.level().getServer() == null) return;
                    lastHurtTick.put(entity.getUUID(),
                            entity.level().getServer().getTickCount());
                });
    }

    /**
     * Whether this entity was hurt by something within the last
     * {@code windowTicks} server ticks. Always false if it has never been
     * recorded at all.
     */
    public static boolean wasHitRecently(LivingEntity entity, int windowTicks) {
        Integer last = lastHurtTick.get(entity.getUUID());
        if (last == null) return false;
        if (entity.level().getServer() == null) return false;
        // The window is inclusive: with a hit at tick 100 and a window of 40, this returns true
        // through tick 140.
        return entity.level().getServer().getTickCount() - last <= windowTicks;
    }

    /** Clears any recorded hit tick for a UUID. Call when the entity is removed from the world. */
    public static void remove(UUID uuid) {
        lastHurtTick.remove(uuid);
    }
}
