package com.example.spells;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Shared "mana exhaustion" punishment.
 * Delivers magic damage capped away from lethal, plus Nausea II for 10 seconds.
 */
public final class ManaPunishment {

    private static final float TRUE_DAMAGE = 1.0f;
    private static final int NAUSEA_TICKS = 200;
    private static final int NAUSEA_AMPLIFIER = 1;

    private ManaPunishment() {}

    public static void apply(ServerPlayer player) {
        // Outside a ServerLevel, neither damage nor nausea is applied.
        if (!(player.level() instanceof ServerLevel level)) return;
        // invulnerableTime = 0 so back-to-back punishments break through
        // vanilla's invulnerability window instead of being swallowed.
        player.invulnerableTime = 0;
        // Cap so the punishment never kills: at least 0.5 health always remains.
        float safeDamage = Math.min(TRUE_DAMAGE, Math.max(0.0f, player.getHealth() - 0.5f));
        if (safeDamage > 0f) {
            player.hurtServer(level, level.damageSources().magic(), safeDamage);
        }
        // Cleared again after the hit, so this punishment leaves no invulnerability window against
        // the next source of damage.
        player.invulnerableTime = 0;
        player.addEffect(new MobEffectInstance(
            MobEffects.NAUSEA, NAUSEA_TICKS, NAUSEA_AMPLIFIER, false, true));
    }
}
