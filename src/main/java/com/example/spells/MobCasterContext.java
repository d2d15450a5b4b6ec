package com.example.spells;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Mob-caster implementation of {@link SpellCasterContext}: a thin wrapper
 * around a Mob carrying a magic tier clamped to 0..11. No boost is applied
 * to spell amounts. Magic-source damage goes through
 * {@link SpellApplier#magicDamage}.
 */
public final class MobCasterContext implements SpellCasterContext {
    private final Mob mob;
    private final int magicTier;

    public MobCasterContext(Mob mob, int magicTier) {
        this.mob = mob;
        // Out-of-range tiers are clamped: 15 becomes 11 and -3 becomes 0.
        this.magicTier = Math.max(0, Math.min(11, magicTier));
    }

    public Mob mob() { return mob; }

    /**
     * Assumes the mob lives in a ServerLevel; any other level makes this cast throw.
     */
    @Override public ServerLevel level() { return (ServerLevel) mob.level(); }
    @Override public LivingEntity entity() { return mob; }
    @Override public int magicTier() { return magicTier; }
    /**
     * Mobs get no staff-style boost; amounts pass through unchanged.
     */
    @Override public double applyBoost(double baseAmount) { return baseAmount; }
    @Override public DamageSource magicDamage() { return SpellApplier.magicDamage(level(), mob); }
    @Override public DamageSource fireDamage() { return SpellApplier.fireDamage(level(), mob); }
    @Override public boolean isCreative() { return false; }
}
