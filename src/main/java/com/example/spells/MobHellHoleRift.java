/*
 * Runs mob-cast fire rifts on one shared server-tick loop. start records an entry with an absolute
 * expiry tick and hooks the tick listener on first use. onServerTick then drives every live entry
 * until that tick passes. On each tick an entry pulls nearby targets toward its center. On ticks
 * divisible by TICK_INTERVAL it also plays a sound, sprays particles and burns targets inside a
 * smaller damage radius. Both passes skip any target that MobSpellTargetFilter.shouldSkip rejects
 * for the caster.
 */
package com.example.spells;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Timed fire rift cast by mobs. Every server tick it pulls targets toward
 * its center; every {@value #TICK_INTERVAL} ticks it bursts particles and
 * deals fire damage to targets in range. Each rift lasts
 * {@value #DURATION_TICKS} ticks.
 */
final class MobHellHoleRift {

    /**
     * Pulses fall on multiples of 5 of the global tick count, not counted from start, so the first
     * burst comes 0 to 4 ticks in. Any 60 consecutive ticks hold 12 such multiples, which caps a
     * rift at 12 pulses.
     */
    private static final int DURATION_TICKS = 60;
    private static final int TICK_INTERVAL = 5;
    /**
     * Radii and particle spread grow linearly with tier. At tier 4 the damage radius is 9, the
     * pull radius 13.4 and the spread 1.1, so targets are dragged in from beyond the zone where
     * they burn.
     */
    private static final double BASE_DAMAGE_RADIUS = 8.0;
    private static final double BASE_PULL_RADIUS = 12.0;
    private static final double DAMAGE_RADIUS_PER_TIER = 0.25;
    private static final double PULL_RADIUS_PER_TIER = 0.35;
    private static final double BASE_SPREAD = 0.9;
    private static final double SPREAD_PER_TIER = 0.05;
    private static final double PULL_STRENGTH = 0.55;
    private static final int FIRE_TICKS = 30;

    private record Entry(
        Mob caster,
        ServerLevel level,
        Vec3 center,
        BlockPos blockCenter,
        int endTick,
        float damagePerPulse,
        int magicTier
    ) {}

    /**
     * Copy-on-write lets onServerTick iterate a snapshot while start adds rifts during the loop
     * without a ConcurrentModificationException. Expired entries are removed only after the loop.
     */
    private static final List<Entry> entries = new CopyOnWriteArrayList<>();
    private static boolean registered = false;

    private MobHellHoleRift() {}

    static void start(Mob caster, ServerLevel level, Vec3 center, float damagePerPulse, int magicTier) {
        ensureRegistered();
        int now = level.getServer().getTickCount();
        BlockPos blockCenter = BlockPos.containing(center);
        entries.add(new Entry(caster, level, center, blockCenter, now + DURATION_TICKS, damagePerPulse, magicTier));
        level.playSound(null, blockCenter, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0f, 2.0f);
    }

    /**
     * Registers the tick listener on the first start only, since each extra registration would run
     * every rift one more time per tick.
     */
    private static void ensureRegistered() {
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK
            .register(MobHellHoleRift::onServerTick);
    }

    private static void onServerTick(MinecraftServer server) {
        int now = server.getTickCount();
        for (Entry e : entries) {
            // Expired entries are skipped here and removed in a single pass after the loop.
            if (now >= e.endTick()) continue;
            tickPull(e);
            if (now % TICK_INTERVAL == 0) pulse(e);
        }
        entries.removeIf(e -> now >= e.endTick());
    }

    private static double damageRadius(Entry e) {
        return BASE_DAMAGE_RADIUS + e.magicTier() * DAMAGE_RADIUS_PER_TIER;
    }

    private static double pullRadius(Entry e) {
        return BASE_PULL_RADIUS + e.magicTier() * PULL_RADIUS_PER_TIER;
    }

    private static double spread(Entry e) {
        return BASE_SPREAD + e.magicTier() * SPREAD_PER_TIER;
    }

    private static void tickPull(Entry e) {
        for (LivingEntity target : SpellRaycast.entitiesInRadius(e.level(), e.center(), pullRadius(e), e.caster())) {
            if (MobSpellTargetFilter.shouldSkip(e.caster(), target)) continue;
            Vec3 dir = e.center().subtract(target.position());
            // Targets within half a block of the center are left alone, which avoids normalizing a
            // near-zero vector.
            if (dir.length() < 0.5) continue;
            Vec3 inward = dir.normalize();
            Vec3 vel = target.getDeltaMovement();
            // Cancel any outward velocity before adding the inward pull.
            double outwardComponent = vel.dot(inward.scale(-1.0));
            // Example: a target moving outward at 1 block per tick along x, with inward (-1,0,0),
            // has an outward component of 1, so its cancelled velocity is zero and it leaves with
            // (-0.55,0,0).
            Vec3 cancelledVel = outwardComponent > 0
                ? vel.add(inward.scale(outwardComponent))
                : vel;
            target.setDeltaMovement(cancelledVel.add(inward.scale(PULL_STRENGTH)));
            // Flags the entity so the changed velocity is sent to clients.
            target.hurtMarked = true;
        }
    }

    private static void pulse(Entry e) {
        ServerLevel level = e.level();
        Vec3 center = e.center();
        // Particles burst one block above the center, while pull and damage use the center itself.
        double cx = center.x, cy = center.y + 1.0, cz = center.z;
        double sp = spread(e);
        level.playSound(null, e.blockCenter(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0f, 2.0f);
        level.sendParticles(new DustParticleOptions(0xFFFF0037, 2.0f),
            cx, cy, cz, 15, sp, sp, sp, 1.0);
        level.sendParticles(ParticleTypes.FLAME,
            cx, cy, cz, 220, sp, sp, sp, 1.0);
        level.sendParticles(ParticleTypes.LAVA,
            cx, cy, cz, 70, sp, sp, sp, 1.0);
        level.sendParticles(ParticleTypes.FLAME,
            cx, cy, cz, 140, sp, sp, sp, 0.1);
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, center, damageRadius(e), e.caster())) {
            if (MobSpellTargetFilter.shouldSkip(e.caster(), target)) continue;
            target.hurtServer(level, SpellApplier.fireDamage(level, e.caster()), e.damagePerPulse());
            // Taking the max keeps a longer existing burn from being shortened.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), FIRE_TICKS));
        }
    }
}
