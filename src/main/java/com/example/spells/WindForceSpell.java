package com.example.spells;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Wind Force: two-ring AOE centered at chest height.
 * Inner ring (4 + tier*0.5 blocks) deals scaling magic damage to targets in line of sight.
 * Outer ring (8 + tier*0.5 blocks) pushes targets in line of sight along the caster's look direction.
 * Pets owned by a player caster are not damaged.
 */
public class WindForceSpell implements Spell {

    private static final double       BASE_DAMAGE          = 6.0;
    private static final double       BASE_DAMAGE_RADIUS   = 4.0;
    private static final double       BASE_PUSH_RADIUS     = 8.0;
    private static final double       RADIUS_PER_TIER      = 0.5;
    private static final float        PUSH_Z               = 6.0f;
    private static final float        PUSH_Y               = 1.0f;
    private static final DustParticleOptions GREEN_DUST    = new DustParticleOptions(0xFF00FF66, 1.0f);

    /** Multiplier applied to damage when the caster is a Mob. */
    private static final double MOB_DAMAGE_MULTIPLIER = 0.5;

    @Override public String id()       { return "wind_force"; }
    @Override public int    manaCost() { return 15; }
    // 20-second cooldown at 20 ticks/second
    @Override public int    cooldownTicks() { return 400; }
    @Override public double expReward() { return 14; }

    /**
     * Applies two concentric AOE effects centered at chest height:
     * inner (damage) and outer (knockback push).
     * All targets must be within line of sight of the caster.
     * Pets owned by a player caster are excluded from damage.
     * Both radii scale linearly with magic tier.
     */
    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level   = caster.level();
        LivingEntity self   = caster.entity();
        int         tier    = caster.magicTier();
        // Both rings are measured from one block above the caster's position. Particles use the
        // same height.
        Vec3        center  = caster.position().add(0, 1.0, 0);

        // Both radii grow 0.5 per tier. For example, tier 4 gives a damage radius of 6 and a push
        // radius of 10.
        double damageRadius = BASE_DAMAGE_RADIUS + tier * RADIUS_PER_TIER;
        double pushRadius   = BASE_PUSH_RADIUS + tier * RADIUS_PER_TIER;

        // --- Particles: single enormous cloud ---
        level.sendParticles(GREEN_DUST,
                self.getX(), self.getY() + 1.0, self.getZ(),
                1000, 3.0, 3.0, 3.0, 1.0);

        // --- Sound: layered casting effect ---
        level.playSound(null, self.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, self.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, self.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 0.1f);

        // --- Inner ring: scaling damage in LOS ---
        double scaledDmg = caster.applyBoost(scaledDamage(tier, BASE_DAMAGE));
        if (caster.isMobCaster()) scaledDmg *= MOB_DAMAGE_MULTIPLIER;

        List<LivingEntity> damageTargets = SpellRaycast.entitiesInRadius(level, center, damageRadius, self);

        for (LivingEntity target : damageTargets) {
            if (!self.hasLineOfSight(target)) continue;

            // Pets are excluded from damage only; the push loop below still moves them.
            if (self instanceof ServerPlayer player && PetFilter.isOwnedByCaster(target, player)) {
                continue;
            }

            if (self instanceof Mob selfMob && MobSpellTargetFilter.shouldSkip(selfMob, target)) {
                continue;
            }

            // Targets inside the inner ring are also inside the outer ring, so they are both
            // damaged and pushed.
            target.hurtServer(level, caster.magicDamage(), (float) scaledDmg);
        }

        // --- Outer ring: push targets along the caster's look direction ---
        Vec3 look = caster.lookAngle();
        // Only the horizontal look components are scaled, without renormalizing. Looking steeply
        // up or down shrinks the horizontal push, while the vertical push stays fixed at 1.0.
        Vec3 pushVelocity = new Vec3(look.x * PUSH_Z, PUSH_Y, look.z * PUSH_Z);

        List<LivingEntity> pushTargets = SpellRaycast.entitiesInRadius(level, center, pushRadius, self);

        for (LivingEntity target : pushTargets) {
            if (!self.hasLineOfSight(target)) continue;
            if (self instanceof Mob selfMob && MobSpellTargetFilter.shouldSkip(selfMob, target)) continue;
            target.setDeltaMovement(target.getDeltaMovement().add(pushVelocity));
            target.push(0, 0, 0);
            AirborneParticleScheduler.schedule(target, level, 60, 10, 6, GREEN_DUST);
        }
    }

    /**
     * Returns the scaled damage for a given tier using linear 8% per-tier scaling.
     */
    static double scaledDamage(int tier, double base) {
        // Linear scaling: tier 0 gives the base damage, and tier 5 gives 6 × 1.4 = 8.4.
        return base * (1.0 + tier * 0.08);
    }
}
