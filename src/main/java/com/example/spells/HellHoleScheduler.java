package com.example.spells;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Tick-driven runner for {@link HellHoleSpell} — once every 5 ticks the
 * column pulses fire damage and visuals, and every tick the column pulls
 * nearby entities toward the centre so the holes "suck in" everything
 * around them.
 *
 * <p>Damage radius, pull radius, and visual spread all scale with the
 * caster's magic tier so higher-tier casters project a wider field. Pets
 * owned by the caster are excluded from the damage pulse (via PetFilter).
 */
public class HellHoleScheduler {

    /** Total duration of the column (~6s at 20 TPS). */
    private static final int DURATION_TICKS = 120;
    /** Damage + visual pulse interval. Pull runs every single tick. */
    private static final int TICK_INTERVAL = 5;

    /** Damage radius at tier 0; grows as the caster levels. */
    private static final double BASE_DAMAGE_RADIUS = 8.0;
    /** Pull radius — anything within this range feels the suction every tick. */
    private static final double BASE_PULL_RADIUS = 12.0;
    /**
     * Per-tier growth, e.g. tier 4 gives a damage radius of 8 + 4 * 0.25 = 9.0 and a pull radius
     * of 12 + 4 * 0.35 = 13.4. For any tier of 0 or more the pull radius stays larger, so targets
     * are drawn in before they reach the fire.
     */
    private static final double DAMAGE_RADIUS_PER_TIER = 0.25;
    private static final double PULL_RADIUS_PER_TIER = 0.35;

    /** Visual spread of the column at tier 0; widens with tier. */
    private static final double BASE_SPREAD = 0.9;
    /**
     * Tier 4 gives 0.9 + 4 * 0.05 = 1.1 blocks of particle spread on each axis.
     */
    private static final double SPREAD_PER_TIER = 0.05;

    /** Inward velocity added to each pulled target every tick. */
    private static final double PULL_STRENGTH = 0.55;

    /** Fire ticks applied per pulse to anything in the damage radius. */
    private static final int FIRE_TICKS = 60;

    /** A single active column. The radii are derived from the magic tier
     *  captured at cast time. */
    private record Entry(ServerPlayer caster, ServerLevel level, Vec3 center, BlockPos blockCenter,
                         int endTick, float damagePerPulse, int magicTier) {}

    /**
     * Copy-on-write, so adding or removing entries while onServerTick iterates cannot throw. The
     * loop walks a snapshot, so an entry added during the loop is first ticked on the next tick.
     */
    private static final List<Entry> entries = new CopyOnWriteArrayList<>();

    /** Start a new hell hole column centred on {@code center}. The
     *  caster's {@code magicTier} sets the field's size at cast time;
     *  damage already has caster boosts baked in via applyBoost. */
    public static void start(ServerPlayer caster, ServerLevel level, Vec3 center,
                             float damagePerPulse, int magicTier) {
        int now = level.getServer().getTickCount();
        BlockPos blockCenter = BlockPos.containing(center);
        // Expiry counts server ticks, not level game time, so it matches the counter read in
        // onServerTick.
        entries.add(new Entry(caster, level, center, blockCenter,
                now + DURATION_TICKS, damagePerPulse, magicTier));
        level.playSound(null, blockCenter, SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.0f, 2.0f);
    }

    public static void onServerTick(MinecraftServer server) {
        int now = server.getTickCount();
        for (Entry e : entries) {
            // Expired entries are skipped here and dropped only after the loop, so none is pulled
            // or pulsed on or after its end tick.
            if (now >= e.endTick) continue;
            tickPull(e);
            // Pulses follow the global tick count, not the cast time, so the first pulse comes 0
            // to 4 ticks after casting. A full 120-tick life gives 24 pulses.
            if (now % TICK_INTERVAL == 0) pulse(e);
        }
        entries.removeIf(e -> now >= e.endTick);
    }

    /** Tier-scaled damage radius — distance from centre within which
     *  entities take fire damage on each pulse. */
    private static double damageRadius(Entry e) {
        return BASE_DAMAGE_RADIUS + e.magicTier * DAMAGE_RADIUS_PER_TIER;
    }

    /** Tier-scaled pull radius. Pull strength stays the same — what
     *  changes with tier is how much area a caster can control. */
    private static double pullRadius(Entry e) {
        return BASE_PULL_RADIUS + e.magicTier * PULL_RADIUS_PER_TIER;
    }

    /** Tier-scaled visual spread so the column fits the damage area. */
    private static double spread(Entry e) {
        return BASE_SPREAD + e.magicTier * SPREAD_PER_TIER;
    }

    /**
     * Apply a small inward velocity to every LivingEntity within the pull
     * radius (which scales with magic tier), other than the caster.
     */
    private static void tickPull(Entry e) {
        for (LivingEntity target : SpellRaycast.entitiesInRadius(e.level, e.center, pullRadius(e), e.caster)) {
            Vec3 toCenter = e.center.subtract(target.position());
            // Already basically on the centre — let it sit.
            if (toCenter.length() < 0.5) continue;
            Vec3 inward = toCenter.normalize();
            // Cancel any existing outward velocity component so the pull
            // is the dominant force; otherwise a target sprinting away
            // would just stretch the tether instead of being yanked in.
            Vec3 vel = target.getDeltaMovement();
            // Speed along the away-from-centre direction. Adding inward times this amount removes
            // only that part and keeps sideways and inward motion, e.g. 0.3 outward becomes 0,
            // then 0.55 inward is added.
            double outwardComponent = vel.dot(inward.scale(-1));
            Vec3 cancelledVel = outwardComponent > 0
                    ? vel.add(inward.scale(outwardComponent))
                    : vel;
            // Nothing clamps the inward part, so the pull adds up across ticks while a target
            // keeps moving inward.
            target.setDeltaMovement(cancelledVel.add(inward.scale(PULL_STRENGTH)));
            // Mark the entity so the velocity change is sent to clients.
            target.hurtMarked = true;
        }
    }

    /** Per-pulse visuals + fire damage, scaled by magic tier. */
    private static void pulse(Entry e) {
        ServerLevel level = e.level;
        Vec3 center = e.center;
        double cx = center.x;
        // Particles are centred one block above the column's base point.
        double cy = center.y + 1;
        double cz = center.z;
        double sp = spread(e);

        level.playSound(null, e.blockCenter, SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.0f, 2.0f);

        // Bright red dust for the column outline.
        level.sendParticles(new DustParticleOptions(0xFFFF0037, 2.0f),
                cx, cy, cz, 15, sp, sp, sp, 1.0);
        // Refill the column with flames + lava droplets each burst so the
        // column reads as a live fiery pillar.
        level.sendParticles(ParticleTypes.FLAME,
                cx, cy, cz, 220, sp, sp, sp, 1.0);
        level.sendParticles(ParticleTypes.LAVA,
                cx, cy, cz, 70, sp, sp, sp, 1.0);
        level.sendParticles(ParticleTypes.FLAME,
                cx, cy, cz, 140, sp, sp, sp, 0.1);
        CustomFireEmbers.burst(level, new Vec3(cx, cy, cz), false, 25, sp, 1.3f);

        // AoE fire damage on every non-pet living entity inside the
        // tier-scaled damage radius.
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, center, damageRadius(e), e.caster)) {
            // Only the damage pulse checks pets; tickPull does not, so the caster's pets are still
            // pulled in.
            if (PetFilter.isOwnedByCaster(target, e.caster)) continue;
            target.hurtServer(level, SpellApplier.fireDamage(level, e.caster), e.damagePerPulse);
            // Keeps a longer existing burn rather than cutting it down to 60 ticks.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), FIRE_TICKS));
        }
    }
}
