package com.example.spells;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

/**
 * Player lightning-bolt immunity, granted for a number of server ticks.
 *
 * <p>{@link #isImmune} doesn't care which spell granted the immunity.
 */
public final class LightningImmunity {

    private LightningImmunity() {}

    /**
     * Expiry is stored as a server tick count (getTickCount), not level game time. The player is
     * immune while the current tick is below it.
     */
    private static final Map<UUID, Integer> IMMUNE_UNTIL = new ConcurrentHashMap<>();

    /**
     * Register the {@link ServerLivingEntityEvents#ALLOW_DAMAGE}
     * listener. The listener denies lightning-bolt damage targeting players
     * who hold an active immunity token.
     */
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(LightningImmunity::onAllowDamage);
    }

    private static boolean onAllowDamage(LivingEntity entity, DamageSource source, float amount) {
        // Non-player entities are never blocked here.
        if (!(entity instanceof ServerPlayer player)) return true;
        // Only lightning-bolt damage is blocked, and only while the player is immune.
        return !source.is(DamageTypes.LIGHTNING_BOLT) || !isImmune(player);
    }

    /** Grant lightning immunity to {@code player} for the given tick
     * count, starting at the current server tick. */
    public static void grant(ServerPlayer player, int ticks) {
        // Zero or negative durations grant nothing.
        if (ticks <= 0) return;
        int currentTick = player.level().getServer().getTickCount();
        int newExpiry = currentTick + ticks;
        // Keeps the later expiry. With 300 ticks remaining, a 100-tick grant changes nothing.
        IMMUNE_UNTIL.merge(player.getUUID(), newExpiry, Math::max);
    }

    /** True iff the player has an unexpired immunity token. */
    public static boolean isImmune(ServerPlayer player) {
        Integer expiry = IMMUNE_UNTIL.get(player.getUUID());
        if (expiry == null) return false;
        int currentTick = player.level().getServer().getTickCount();
        if (currentTick >= expiry) {
            // The two-argument remove deletes only if the value is still this expiry, so a grant
            // that races in with a newer expiry survives.
            IMMUNE_UNTIL.remove(player.getUUID(), expiry);
            return false;
        }
        return true;
    }
}
