/*
 * Casts through a caster context, so either a player or a mob can use it. The effects play first;
 * then entities within an inner radius take magic damage, and entities within a larger outer
 * radius are pushed along the caster's horizontal look. Both radii grow by 0.5 per tier, and the
 * outer one is always 5 blocks wider, so every damaged entity is also pushed. skip() applies to
 * both rings, while the pet check guards only the damage.
 */
package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Gale Windforce — the legendary Wind Force: the same two rings (magic
 * damage inside, a push along the caster's look outside), wider, harder and
 * with +10 % damage per magic tier. Pets owned by a player caster are not
 * damaged.
 */
public class GaleWindForceSpell implements Spell {

    private static final double BASE_DAMAGE        = 7.0;
    private static final double BASE_DAMAGE_RADIUS = 5.0;
    private static final double BASE_PUSH_RADIUS   = 10.0;
    private static final double RADIUS_PER_TIER    = 0.5;
    private static final float  PUSH_Z             = 7.0f;
    private static final float  PUSH_Y             = 1.2f;
    private static final double MOB_DAMAGE_MULTIPLIER = 0.5;
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(0xFF00FF66, 1.0f);

    @Override public String id()            { return "gale_windforce"; }
    @Override public int    manaCost()      { return 15; }
    @Override public int    cooldownTicks() { return 300; }
    @Override public double expReward()     { return 14; }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level = caster.level();
        LivingEntity self = caster.entity();
        int tier = caster.magicTier();
        Vec3 center = caster.position().add(0, 1.0, 0);

        level.sendParticles(GREEN_DUST, self.getX(), self.getY() + 1.0, self.getZ(), 1200, 3.5, 3.5, 3.5, 1.0);
        level.sendParticles(ParticleTypes.CLOUD, self.getX(), self.getY() + 0.2, self.getZ(), 150, 3.0, 0.2, 3.0, 0.3);
        level.playSound(null, self.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 1.0f);
        level.playSound(null, self.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 0.4f);
        level.playSound(null, self.blockPosition(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 1.0f, 0.6f);

        // Inner ring: scaling damage in line of sight.
        double damage = caster.applyBoost(BASE_DAMAGE * (1.0 + tier * 0.1));
        // At tier 2, applyBoost receives 7 × 1.2 = 8.4, and the result is then halved for a mob
        // caster.
        if (caster.isMobCaster()) damage *= MOB_DAMAGE_MULTIPLIER;
        // Tier 2 gives a 6-block damage radius and an 11-block push radius.
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, center, BASE_DAMAGE_RADIUS + tier * RADIUS_PER_TIER, self)) {
            if (skip(self, target)) continue;
            // Pets are checked only for player casters and only in this loop, so the outer ring
            // still pushes them.
            if (self instanceof ServerPlayer player && PetFilter.isOwnedByCaster(target, player)) continue;
            target.hurtServer(level, caster.magicDamage(), (float) damage);
        }

        // Outer ring: push along the caster's look direction.
        Vec3 look = caster.lookAngle();
        // Pitch is ignored for lift: the upward part is always 1.2, and looking steeply up or down
        // shrinks the horizontal push.
        Vec3 push = new Vec3(look.x * PUSH_Z, PUSH_Y, look.z * PUSH_Z);
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, center, BASE_PUSH_RADIUS + tier * RADIUS_PER_TIER, self)) {
            if (skip(self, target)) continue;
            target.setDeltaMovement(target.getDeltaMovement().add(push));
            // The velocity was already added on the line above; this zero vector adds none.
            target.push(0, 0, 0);
            AirborneParticleScheduler.schedule(target, level, 60, 10, 6, GREEN_DUST);
        }
    }

    private static boolean skip(LivingEntity self, LivingEntity target) {
        // Line of sight is tested first, so a hidden target is skipped for any caster, player or
        // mob.
        if (!self.hasLineOfSight(target)) return true;
        return self instanceof Mob selfMob && MobSpellTargetFilter.shouldSkip(selfMob, target);
    }
}
