package com.example.spells;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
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
 * Energy Barrier — gives the caster and everything within 3 blocks:
 *   • Resistance 255
 *   • Slowness   255
 *   • Weakness   255
 *
 * Duration: 100 ticks + 5 ticks per magic tier level, then boosted; halved for mob casters.
 */
public class EnergyBarrierSpell implements Spell {

    /**
     * Radius passed to SpellRaycast.entitiesInRadius around the caster's feet position; the shield
     * sphere below uses its own SHIELD_RADIUS.
     */
    private static final double EFFECT_RADIUS = 3.0;
    /** Base effect duration in ticks (5 seconds). */
    private static final int BASE_TICKS = 100;
    /** Extra ticks added per magic tier (0.25 seconds each). */
    private static final int TICKS_PER_TIER = 5;

    // ── Shield pulse particle constants ──────────────────────────────────────
    private static final float SHIELD_RADIUS = 2.2f;
    /**
     * Points on the Fibonacci-sphere shell drawn by spawnShieldPulse; each pulse sends this many
     * single dust particles.
     */
    private static final int SPHERE_POINTS = 140;
    private static final DustParticleOptions CYAN_DUST =
            new DustParticleOptions(0xFF00FFFF, 1.0f);

    /**
     * Base pulse schedule, in ticks from cast.
     * i.e. {1t, 0.25s, 0.5s, 1s, 1.5s, 2s, 3s}.
     */
    private static final int[] BASE_PULSE_TICKS = {1, 5, 10, 20, 30, 40, 60};

    /** Maps playerUUID → cast tick. */
    private static final Map<UUID, Integer> castTick = new ConcurrentHashMap<>();
    /** Maps playerUUID → full pulse-tick array for this cast. */
    private static final Map<UUID, int[]> pulseTicks = new ConcurrentHashMap<>();

    /**
     * Applied after the boost and the first rounding. A boosted 120 ticks becomes 60.
     */
    private static final double MOB_DURATION_MULTIPLIER = 0.5;

    @Override public String id()         { return "energy_barrier"; }
    @Override public int    manaCost()   { return 20; }
    @Override public int    cooldownTicks() { return 200; }
    @Override public double expReward()  { return 10.0; }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level = caster.level();
        LivingEntity self = caster.entity();

        int tier = caster.magicTier();
        // Example at tier 4: 100 + 4 × 5 = 120 ticks before the boost. The result is rounded so
        // the duration stays a whole tick count.
        int duration = (int) Math.round(caster.applyBoost(BASE_TICKS + tier * TICKS_PER_TIER));

        // Mob caster: effect is halved.
        if (caster.isMobCaster()) {
            duration = (int) Math.round(duration * MOB_DURATION_MULTIPLIER);
        }

        // Apply effects to self + nearby entities.
        List<LivingEntity> nearby = SpellRaycast.entitiesInRadius(level, self.position(), EFFECT_RADIUS, null);

        List<LivingEntity> targets = new ArrayList<>();
        for (LivingEntity t : nearby) {
            // Pet exclusion applies only to player casters. Mob casters use MobSpellTargetFilter
            // instead.
            if (self instanceof ServerPlayer player
                    && PetFilter.isOwnedByCaster(t, player)) continue;
            // Mob casters skip targets excluded by their target filter.
            if (self instanceof Mob selfMob
                    && MobSpellTargetFilter.shouldSkip(selfMob, t)) continue;
            targets.add(t);
        }
        // The caster is added after filtering, so it always receives the effects even if a filter
        // would have skipped it.
        targets.add(self);

        for (LivingEntity target : targets) {
            // Amplifier 255 with ambient and visible both false, so no effect particles are shown.
            // The ENCHANTED_HIT burst below is the only per-target visual.
            target.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, duration, 255, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 255, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 255, false, false));

            // Aimed at mid-height of each target's bounding box.
            level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ(),
                    20, 0.3, 0.3, 0.3, 0.5);
        }

        // Initial shell burst.
        spawnShieldPulse(level, self);

        // A null player means every nearby listener hears it, the caster included.
        level.playSound(null, self.blockPosition(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 2.0f);

        // Schedule shell pulses for the duration of the spell.
        if (self instanceof ServerPlayer sp) {
            // Only player casters get follow-up pulses. Mob casters see just the initial burst.
            // When duration is 100 or less, extraTicks is not positive and only the base schedule
            // up to tick 60 runs.
            int extraTicks = duration - BASE_TICKS;

            java.util.List<Integer> schedule = new java.util.ArrayList<>();
            for (int t : BASE_PULSE_TICKS) schedule.add(t);  // ≤ 60 ticks

            // The last pulse lands at 60 + extraTicks = duration - 40 ticks. Example: duration 125
            // gives extra 25, so pulses at 70, 80, then 85 is appended.
            if (extraTicks > 0) {
                // Above 60: 10-tick spacing (0.5s).
                for (int t = 70; t <= 60 + extraTicks; t += 10) {
                    schedule.add(t);
                }
                // Ensure last tick is included.
                int lastTick = 60 + extraTicks;
                // Stops the last tick being added twice when extraTicks is a multiple of 10. For
                // example, extra 20 already yields 80.
                if (!schedule.contains(lastTick)) schedule.add(lastTick);
            }

            // The array stays ascending and ends at its largest tick; onServerTick reads the last
            // element as the end of the schedule.
            int[] scheduleArr = schedule.stream().mapToInt(Integer::intValue).toArray();
            // Recasting overwrites both entries, so a new schedule replaces the old one from the
            // new cast tick.
            int tick = sp.level().getServer().getTickCount();
            castTick.put(sp.getUUID(), tick);
            pulseTicks.put(sp.getUUID(), scheduleArr);
        }
    }

    /**
     * Called every server tick to fire scheduled shell pulses.
     */
    public static void onServerTick(net.minecraft.server.MinecraftServer server) {
        int now = server.getTickCount();
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            Integer castAt = castTick.get(uuid);
            if (castAt == null) continue;
            int[] pTicks = pulseTicks.get(uuid);
            if (pTicks == null) continue;

            // The schedule starts at 1 because elapsed 0 is the cast tick, whose burst cast()
            // already spawned.
            int elapsed = now - castAt;
            int maxTick = pTicks[pTicks.length - 1];
            // Only online players are visited, so entries for players who leave remain until
            // clearPlayer removes them.
            if (elapsed > maxTick) {
                // Schedule finished — clean up.
                castTick.remove(uuid);
                pulseTicks.remove(uuid);
                continue;
            }
            // At most one pulse fires per tick, even if the schedule had repeated values.
            for (int pt : pTicks) {
                if (elapsed == pt) {
                    net.minecraft.server.level.ServerLevel level = player.level();
                    spawnShieldPulse(level, player);
                    level.playSound(null, player.blockPosition(),
                            SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.0f, 2.0f);
                    break;
                }
            }
        }
    }

    /** Spawns a cyan dust sphere shell around the caster. */
    private static void spawnShieldPulse(ServerLevel level, LivingEntity self) {
        Vec3 center = self.position().add(0, 1.0, 0);
        // Golden angle, π(3 − √5) ≈ 2.39996 rad (about 137.5°). Stepping phi by it spreads the
        // points evenly around the sphere.
        double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));

        for (int i = 0; i < SPHERE_POINTS; i++) {
            // y runs evenly from 1 at i = 0 down to -1 at i = SPHERE_POINTS - 1.
            double y = 1.0 - (i / (double)(SPHERE_POINTS - 1)) * 2.0;
            // Math.max keeps rounding error at the poles from passing a negative value to sqrt.
            double r = Math.sqrt(Math.max(0, 1.0 - y * y));
            double phi = i * goldenAngle;
            double px = center.x + SHIELD_RADIUS * r * Math.cos(phi);
            double py = center.y + SHIELD_RADIUS * y;
            double pz = center.z + SHIELD_RADIUS * r * Math.sin(phi);
            level.sendParticles(CYAN_DUST, px, py, pz, 1, 0.05, 0.05, 0.05, 0);
        }

        // Small cloud in the centre
        level.sendParticles(ParticleTypes.GLOW_SQUID_INK,
                center.x, center.y, center.z, 60, 1.0, 1.0, 1.0, 0);
    }

    /**
     * Clears tracking data for a player.
     */
    public static void clearPlayer(UUID uuid) {
        castTick.remove(uuid);
        pulseTicks.remove(uuid);
    }
}
