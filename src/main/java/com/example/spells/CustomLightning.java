package com.example.spells;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Renders our own lightning-bolt particles instead of vanilla's
 * {@code EntityType.LIGHTNING_BOLT}.
 *
 * <p>Two rendering paths are exposed:
 * <ul>
 *   <li>{@link #strike} — instant strike between two known endpoints. No
 *       persistence, just spawns a single bolt particle.</li>
 *   <li>{@link #trackingArc} — arc that follows a target entity for up to
 *       N ticks. Re-draws the bolt every tick while the caster and target
 *       are alive. A player caster gets {@link LightningImmunity} for N+1
 *       ticks.</li>
 * </ul>
 *
 * <p>Tracking arcs deal NO damage themselves — they're pure visuals.
 *
 * <p>Also applies registered damage multipliers to damage dealt by
 * {@link LightningBolt} entities.
 */
public final class CustomLightning {

    /** Emissive core color 0xF3FBFF, close to a flash of white light. */
    private static final int EMISSIVE_CORE_COLOR = 15989759;

    /** Lifetime of a strike bolt: 6 ticks ≈ 0.3s. */
    private static final int STRIKE_LIFETIME_TICKS = 6;

    /** Default tick duration for tracking arcs. */
    public static final int DEFAULT_PERSIST_TICKS = 30;

    /** Tracking arcs are redrawn every tick. */
    private static final int REDRAW_INTERVAL_TICKS = 1;

    /** Lifetime of each redrawn tracking-arc segment. Longer than the redraw
     *  interval so consecutive segments overlap. */
    private static final int ARC_SEGMENT_LIFETIME_TICKS = 3;

    /**
     * Static utility; never instantiated.
     */
    private CustomLightning() {}

    /**
     * Draws a single instant-strike bolt from {@code start} to {@code end}
     * at full scale and plays the impact sound.
     */
    public static void strike(ServerLevel level, Vec3 start, Vec3 end) {
        strike(level, start, end, 1.0f);
    }

    /**
     * Draws a single instant-strike bolt and plays the lightning impact
     * sound at {@code end}. The scale parameter controls the bolt size.
     */
    public static void strike(ServerLevel level, Vec3 start, Vec3 end, float scale) {
        spawnBoltParticle(level, start, end, scale, STRIKE_LIFETIME_TICKS);
        playImpactSound(level, end);
    }

    /**
     * Silent single-segment strike. Spawns the bolt particle but does NOT
     * play any sound.
     */
    public static void strikeSilent(ServerLevel level, Vec3 start, Vec3 end, float scale) {
        spawnBoltParticle(level, start, end, scale, STRIKE_LIFETIME_TICKS);
    }

    /**
     * The particle carries the end point as an offset from `start`. The packet then spawns exactly
     * one particle at `start`, with zero spread and speed, so the bolt spans start to end.
     */
    private static void spawnBoltParticle(ServerLevel level, Vec3 start, Vec3 end, float scale, int lifetimeTicks) {
        Vec3 relativeDest = end.subtract(start);
        LightningBoltParticleOptions options = new LightningBoltParticleOptions(
            (float) relativeDest.x, (float) relativeDest.y, (float) relativeDest.z,
            scale, EMISSIVE_CORE_COLOR, lifetimeTicks
        );
        level.sendParticles(options, start.x, start.y, start.z, 1, 0, 0, 0, 0);
    }

    /** Impact sound with a pitch varied between 0.9 and 1.1 so successive
     *  strikes don't sound looped. */
    private static void playImpactSound(ServerLevel level, Vec3 end) {
        // A fresh Random is made on every call, just to pick the pitch.
        Random random =
            new Random();
        level.playSound(null, end.x, end.y, end.z,
            SoundEvents.LIGHTNING_BOLT_IMPACT,
            SoundSource.PLAYERS, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    // --- Tracking bolt arc registry ---
    //
    // Visual-only bolt that sticks between two entities while they move.
    // NO damage is applied here.

    private static final List<TrackingArc> ACTIVE_ARCS =
        new ArrayList<>();

    /**
     * Bolt UUID to extra-damage multiplier. Entries are removed when the bolt unloads.
     */
    private static final Map<UUID, Double> SPELL_BOLT_DAMAGE_MULTIPLIERS =
        new ConcurrentHashMap<>();

    /**
     * UUIDs of entities currently taking the bonus hit. It keeps that hit from triggering another
     * bonus.
     */
    private static final Set<UUID> APPLYING_LIGHTNING_BONUS =
        ConcurrentHashMap.newKeySet();

    public static void registerDamageMultiplier(LightningBolt bolt, double multiplier) {
        // Multipliers of 1.0 or less would add nothing, so they are never stored.
        if (multiplier <= 1.0) return;
        SPELL_BOLT_DAMAGE_MULTIPLIERS.put(bolt.getUUID(), multiplier);
    }

    /**
     * Call once. Each call registers another set of listeners.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CustomLightning::onServerTick);
        // Drop the multiplier once its bolt unloads.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            // Without this removal the map would keep one entry for every boosted bolt ever
            // spawned.
            if (entity instanceof LightningBolt) {
                SPELL_BOLT_DAMAGE_MULTIPLIERS.remove(entity.getUUID());
            }
        });
        // Runs AFTER vanilla damage so `damageTaken` is the amount actually
        // dealt; the bonus is that amount times (multiplier - 1), applied as
        // extra lightning damage.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            // This skips the AFTER_DAMAGE event raised by this handler's own bonus hurt call.
            if (APPLYING_LIGHTNING_BONUS.contains(entity.getUUID())) return;
            Entity directEntity = source.getDirectEntity();
            if (!(directEntity instanceof LightningBolt bolt)) return;
            Double multiplier = SPELL_BOLT_DAMAGE_MULTIPLIERS.get(bolt.getUUID());
            if (multiplier == null || multiplier <= 1.0) return;

            if (damageTaken <= 0) return;
            // Example: 5 damage dealt with a multiplier of 1.5 gives a 2.5 bonus, 7.5 in total.
            double bonus = damageTaken * (multiplier - 1.0);
            if (bonus <= 0) return;

            APPLYING_LIGHTNING_BONUS.add(entity.getUUID());
            try {
                // This clears the hurt cooldown the bolt's hit just started, so the bonus hit is
                // not absorbed.
                entity.invulnerableTime = 0;
                entity.hurt(entity.damageSources().lightningBolt(), (float) bonus);
            } finally {
                APPLYING_LIGHTNING_BONUS.remove(entity.getUUID());
            }
        });
    }

    /**
     * Draws a lightning arc between {@code caster} and {@code target} for
     * {@link #DEFAULT_PERSIST_TICKS} ticks.
     */
    public static void trackingArc(ServerLevel level, LivingEntity caster,
                                    LivingEntity target, float scale) {
        trackingArc(level, caster, target, scale, DEFAULT_PERSIST_TICKS);
    }

    /**
     * Draws a lightning arc between {@code caster} and {@code target},
     * redrawn every {@link #REDRAW_INTERVAL_TICKS} ticks, for
     * {@code durationTicks} ticks or until either entity is no longer alive.
     *
     * <p>A player caster is granted {@link LightningImmunity} for
     * {@code durationTicks + 1} ticks.
     */
    public static void trackingArc(ServerLevel level, LivingEntity caster,
                                    LivingEntity target, float scale, int durationTicks) {
        // Immunity lasts one tick longer than the arc itself.
        if (caster instanceof ServerPlayer casterPlayer) {
            LightningImmunity.grant(casterPlayer, durationTicks + 1);
        }
        // Initial thunder strike so the cast feels punchy.
        level.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
            SoundEvents.LIGHTNING_BOLT_IMPACT,
            SoundSource.PLAYERS, 0.6f, 1.3f);
        // ACTIVE_ARCS is a plain ArrayList with no locking, so it must only be touched from the
        // server thread.
        ACTIVE_ARCS.add(new TrackingArc(level, caster, target, scale, durationTicks));
    }

    private static void onServerTick(MinecraftServer server) {
        tickArcs();
    }

    /**
     * Redraws every active tracking arc and removes arcs whose caster or
     * target is no longer alive or whose duration has elapsed.
     */
    private static void tickArcs() {
        // Skips the allocation below on the common idle tick.
        if (ACTIVE_ARCS.isEmpty()) return;
        // Finished arcs are gathered and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        List<TrackingArc> finished = new ArrayList<>();
        for (TrackingArc arc : ACTIVE_ARCS) {
            // An arc whose caster or target died is dropped without a final draw.
            if (!arc.caster.isAlive() || !arc.target.isAlive()) {
                finished.add(arc);
                continue;
            }
            arc.elapsedTicks++;
            arc.ticksSinceRedraw++;
            // With an interval of 1 this is true every tick.
            if (arc.ticksSinceRedraw >= REDRAW_INTERVAL_TICKS) {
                arc.ticksSinceRedraw = 0;
                Vec3 from = arc.caster.getEyePosition();
                Vec3 to = arc.target.position()
                    .add(0, arc.target.getBbHeight() / 2.0, 0);
                // Each segment lives 3 ticks but is redrawn every tick, so segments overlap and
                // the arc shows no gaps.
                spawnBoltParticle(arc.level, from, to, arc.scale, ARC_SEGMENT_LIFETIME_TICKS);
            }
            // With the default 30, the arc is drawn on ticks 1 to 30 and removed after the 30th
            // draw.
            if (arc.elapsedTicks >= arc.durationTicks) {
                finished.add(arc);
            }
        }
        ACTIVE_ARCS.removeAll(finished);
    }

    /**
     * Holds strong references to both entities until the arc is removed.
     */
    private static final class TrackingArc {
        final ServerLevel level;
        final LivingEntity caster;
        final LivingEntity target;
        final float scale;
        final int durationTicks;
        int elapsedTicks = 0;
        int ticksSinceRedraw = 0;

        TrackingArc(ServerLevel level, LivingEntity caster, LivingEntity target,
                    float scale, int durationTicks) {
            this.level = level;
            this.caster = caster;
            this.target = target;
            this.scale = scale;
            this.durationTicks = durationTicks;
        }
    }
}
