package com.example.spells;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Raycasts up to 60 blocks. Applies Blindness (60 t), Slowness (300 t),
 * and Weakness (200 t), plus a per-magic-tier bonus and the caster's boost,
 * to living entities in a 6-block radius around the hit point.
 * Purple Gravitational Pillar particle column visual.
 *
 * <p>Mob-caster branch ({@link SpellCasterContext#isMobCaster()}):
 * entities in a 6+2=8 block radius get Blindness 2s / Slowness 3s / Weakness 2s.
 * Origin is the mob's current target position when it has one, or 4 blocks forward from
 * the mob otherwise.
 */
public class GravitationalPillarSpell implements Spell {

    private static final double RAYCAST_DISTANCE       = 60.0;
    private static final double EFFECT_RADIUS          = 6.0;
    private static final double MOB_CAST_RADIUS_BONUS  = 2.0;   // mob cast reaches a bit further
    private static final double MOB_FRONT_DISTANCE     = 4.0;   // when no target, origin sits this many blocks ahead of the mob

    private static final int BASE_BLINDNESS_TICKS = 60;   // 3s
    private static final int BASE_SLOWNESS_TICKS  = 300;  // 15s
    private static final int BASE_WEAKNESS_TICKS  = 200;  // 10s

    private static final int MOB_DEBUFF_TICKS  = 40;      // 2s blindness/weakness
    private static final int MOB_SLOWNESS_TICKS = 60;     // 3s slowness

    private static final DustParticleOptions PURPLE_DUST =
        new DustParticleOptions(0xFF800080, 2.0f);

    @Override public String id()           { return "gravitational_pillar"; }
    @Override public int manaCost()        { return 25; }
    @Override public int cooldownTicks()   { return 900; }
    @Override public double expReward()    { return 22.0; }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level = caster.level();
        LivingEntity self = caster.entity();
        int tier = caster.magicTier();

        int blindnessTicks;
        int slownessTicks;
        int weaknessTicks;
        // Mob casts use fixed durations that ignore both the magic tier and the boost.
        if (caster.isMobCaster()) {
            blindnessTicks = MOB_DEBUFF_TICKS;
            slownessTicks  = MOB_SLOWNESS_TICKS;
            weaknessTicks  = MOB_DEBUFF_TICKS;
        } else {
            // Each magic tier adds 20 ticks before the boost, and the result is rounded to whole
            // ticks. For example, tier 3 gives Blindness 120 ticks before the boost.
            blindnessTicks = (int) Math.round(caster.applyBoost(BASE_BLINDNESS_TICKS + tier * 20));
            slownessTicks  = (int) Math.round(caster.applyBoost(BASE_SLOWNESS_TICKS  + tier * 20));
            weaknessTicks  = (int) Math.round(caster.applyBoost(BASE_WEAKNESS_TICKS  + tier * 20));
        }

        Vec3 hitPos;
        // The origin depends on whether the entity is a Mob, which is checked separately from
        // isMobCaster().
        if (self instanceof Mob mob) {
            hitPos = positionInFrontOfMob(mob, MOB_FRONT_DISTANCE);
        } else {
            hitPos = SpellRaycast.blockRaycastEnd(self, RAYCAST_DISTANCE);
        }

        level.sendParticles(PURPLE_DUST,
            hitPos.x, hitPos.y, hitPos.z, 2000, 0.9, 5.0, 0.9, 1.0);
        level.playSound(null, self.blockPosition(),
            SoundEvents.ALLAY_DEATH, SoundSource.PLAYERS, 1.0f, 2.0f);

        // The radius is 8 blocks for mob casts and 6 otherwise.
        double effectRadius = caster.isMobCaster() ? (EFFECT_RADIUS + MOB_CAST_RADIUS_BONUS) : EFFECT_RADIUS;
        List<LivingEntity> targets = SpellRaycast.entitiesInRadius(level, hitPos, effectRadius, self);
        for (LivingEntity e : targets) {
            // Player casters spare their own pets. Mob casters use MobSpellTargetFilter instead.
            if (self instanceof ServerPlayer owner && PetFilter.isOwnedByCaster(e, owner)) continue;
            if (self instanceof Mob ownerMob && MobSpellTargetFilter.shouldSkip(ownerMob, e)) continue;
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,  blindnessTicks, 1, false, false));
            // Effect amplifiers are zero-based, so 10 applies Slowness XI and 1 applies level II.
            e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,   slownessTicks,  10, false, false));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,   weaknessTicks,  1, false, false));
            // The particles last as long as the slowness.
            BurningParticleScheduler.schedule(e, level, slownessTicks, 15, 8, ParticleTypes.REVERSE_PORTAL);
        }
    }

    /** Mob's current target position if it has one, otherwise a point
     *  {@code distance} blocks ahead of the mob along its facing direction. */
    private static Vec3 positionInFrontOfMob(Mob mob, double distance) {
        LivingEntity target = mob.getTarget();
        if (target != null) return target.position();
        Vec3 look = mob.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0.0, look.z);
        // A near-vertical look leaves almost no horizontal part (length below 0.01). In that case
        // the direction comes from the yaw alone, with pitch 0.
        if (flatLook.lengthSqr() < 1.0e-4) {
            flatLook = Vec3.directionFromRotation(0.0f, mob.getYRot());
        } else {
            flatLook = flatLook.normalize();
        }
        return mob.position().add(flatLook.scale(distance));
    }
}
