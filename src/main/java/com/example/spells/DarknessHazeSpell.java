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
 * Defensive darkness AoE.
 *
 * Effect:
 *   • Adds Speed I for 30s on the caster.
 *   • Hits every entity in line of sight within a 6-block radius (except
 *     the caster's own pets, and targets a mob caster should skip) with
 *     damage + Blindness + Weakness.
 *
 * Visual:
 *   • BLACK redstone-dust particles bursting in a 3-block radius around
 *     the caster, plus {@code SQUID_INK} particles — gives "dense mist"
 *     silhouette.
 *   • Low-pitched allay death sound to match the eerie theme.
 */
public class DarknessHazeSpell implements Spell {

    private static final double BASE_DAMAGE = 5.0;
    private static final double EFFECT_RADIUS = 6.0;
    /** 15s of Blindness. */
    private static final int BLINDNESS_TICKS = 20 * 15;
    /** 5s of Weakness. */
    private static final int WEAKNESS_TICKS = 20 * 5;
    /** 30s of Speed I on the caster. */
    private static final int SPEED_TICKS = 20 * 30;

    /**
     * Applied after the staff boost, and only for mob casters.
     */
    private static final double MOB_DAMAGE_MULTIPLIER = 0.5;

    /** Pure black redstone-style dust for the mist silhouette. */
    private static final DustParticleOptions BLACK_DUST =
        new DustParticleOptions(0xFF000000, 1.0f);

    @Override public String id() { return "darkness_haze"; }

    @Override public int manaCost() { return 30; }

    /** 35-second cooldown. */
    @Override public int cooldownTicks() { return 20 * 35; }

    @Override public double expReward() { return 34.0; }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level = caster.level();
        LivingEntity self = caster.entity();
        int tier = caster.magicTier();
        Vec3 center = caster.position();

        // Speed I on the caster.
        self.addEffect(new MobEffectInstance(MobEffects.SPEED, SPEED_TICKS, 0, false, false));

        // Heavy BLACK mist around the caster + a squid-ink pulse outward.
        level.sendParticles(BLACK_DUST,
            self.getX(), self.getY() + 1, self.getZ(),
            700, 3, 3, 3, 1.0);
        // Together with the 700 dust particles, this sends 1300 particles per cast.
        level.sendParticles(
            ParticleTypes.SQUID_INK,
            self.getX(), self.getY(), self.getZ(),
            600, 3.0, 3.0, 3.0, 1.0);

        // Eerie low-pitched sound to advertise the cast.
        level.playSound(null, self.blockPosition(),
            SoundEvents.ALLAY_DEATH, SoundSource.PLAYERS,
            2.0f, 0.1f);

        // Damage + debuffs; halved for mob casters.
        double damage = caster.applyBoost(BASE_DAMAGE + tier);
        // Mob casters halve both durations: Blindness 300 to 150 ticks, Weakness 100 to 50.
        int blindnessTicks = BLINDNESS_TICKS;
        int weaknessTicks = WEAKNESS_TICKS;
        if (caster.isMobCaster()) {
            damage *= MOB_DAMAGE_MULTIPLIER;
            blindnessTicks = (int) Math.round(BLINDNESS_TICKS * 0.5);
            weaknessTicks = (int) Math.round(WEAKNESS_TICKS * 0.5);
        }
        // Targets are gathered around the position taken at cast start, with the caster passed as
        // `self`.
        List<LivingEntity> targets = SpellRaycast.entitiesInRadius(
            level, center, EFFECT_RADIUS, self);
        for (LivingEntity target : targets) {
            // Entities behind walls are spared even inside the radius.
            if (!self.hasLineOfSight(target)) continue;
            if (self instanceof ServerPlayer player
                    && PetFilter.isOwnedByCaster(target, player)) continue;

            // Mob casters consult MobSpellTargetFilter instead of the pet check, which applies
            // only to player casters.
            if (self instanceof Mob selfMob
                    && MobSpellTargetFilter.shouldSkip(selfMob, target)) continue;
            // Example: tier 3 gives 5 + 3 = 8 before the boost, and half that for a mob caster.
            target.hurtServer(level, caster.magicDamage(), (float) damage);
            // Amplifier 1 means Blindness II. Both effects are non-ambient with hidden particles.
            target.addEffect(new MobEffectInstance(
                MobEffects.BLINDNESS, blindnessTicks, 1, false, false));
            target.addEffect(new MobEffectInstance(
                MobEffects.WEAKNESS, weaknessTicks, 0, false, false));
            // The ink trail lasts as long as this target's Blindness.
            BurningParticleScheduler.schedule(target, level, blindnessTicks, 15, 6, ParticleTypes.SQUID_INK);
        }
    }
}
