package com.example.spells;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/**
 * AoE targeting filter for mob-cast spells. A hostile caster skips other
 * hostile mobs; a non-hostile caster skips non-hostile entities.
 *
 * <p>The caster's own attack target ({@code getTarget()}) is never skipped.
 */
public final class MobSpellTargetFilter {

    private MobSpellTargetFilter() {}

    public static boolean shouldSkip(Mob casterMob, LivingEntity target) {
        // The caster's current target is always hit, even if it shares the caster's side.
        if (target == casterMob.getTarget()) return false;
        boolean casterHostile = casterMob instanceof Enemy;
        boolean targetHostile = target instanceof Enemy;
        // A hostile caster hits players and non-Enemy mobs. A non-hostile caster hits only Enemy
        // mobs, plus its target.
        if (casterHostile) return targetHostile;
        return !targetHostile;
    }
}
