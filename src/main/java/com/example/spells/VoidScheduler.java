/*
 * Runs one void orb per caster, keyed by the caster's UUID, and advances every orb once per call
 * to onServerTick. start records an orb placed in front of the caster's eyes along with an empty
 * trapped set. Each tick the orb either re-follows the caster's gaze or, once launched, steps
 * along a fixed velocity and is clipped against block colliders. A launch ends on a block hit or a
 * timeout: the orb's state is removed, launchExpired is flagged for consumeLaunchExpired to report
 * once, and a final pulse fires. Every pulse runs particle, sound, fire-clearing, trapping, pull
 * and damage steps, each capped per pulse.
 */
package com.example.spells;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Tracks active void orbs and sends their particles to far-away players.
 * An orb follows the caster at a fixed forward distance each tick (or flies
 * forward once launched) and traps, damages and pulls nearby enemies.
 */
public class VoidScheduler {
    /**
     * Distance from the eye along the look vector; followPos shortens it when a block is closer.
     */
    private static final double ORB_FOLLOW_DISTANCE = 6.0;
    /**
     * Used as the half-size of an axis-aligned box, so tagging covers a 12-block cube rather than
     * a sphere.
     */
    private static final double VOIDTRAP_RADIUS     = 6.0;   // entity tagging radius
    private static final double SUCK_RADIUS         = 2.0;
    private static final double SLOW_FALL_RADIUS    = 10.0;
    private static final double DAMAGE_RADIUS       = 12.0;
    private static final double PULL_RADIUS         = 30.0;  // pull toward the orb
    private static final double ELYTRA_SUPP_RADIUS  = 5.0;
    /**
     * Added to an entity's velocity on every pulse, so an entity 20 blocks away gains 0.2
     * blocks/tick toward the orb each tick it stays in range.
     */
    private static final double PULL_STRENGTH       = 0.2;
    private static final int    FILL_RADIUS            = 4;
    /**
     * Each effect step keeps its own counter, so one pulse can affect up to 12 entities per step.
     */
    private static final int    MAX_ENTITIES_PER_EFFECT = 12;
    /**
     * Compared with the server tick count, so particles are sent on every second tick.
     */
    private static final int    PARTICLE_INTERVAL_TICKS = 2;

    /**
     * Blocks moved per tick while launched; over the full 200 ticks the orb can travel 200 × 1.5 =
     * 300 blocks.
     */
    private static final double LAUNCH_SPEED         = 1.5;
    private static final int    LAUNCH_DURATION_TICKS = 200;
    /**
     * Public because the spell class returns it as its cooldown after a launched orb ends.
     */
    public  static final int    LAUNCH_COOLDOWN_TICKS = 600;
    /** Vanilla particle cull radius is 32; extended via packet per-player. */
    private static final double PARTICLE_VISIBLE_RANGE = 320.0;

    /**
     * Immutable; every change builds a new State that the caller puts back into states. A non-null
     * launchDir marks a launched orb, and launchTicksLeft counts down the remaining flight.
     */
    private record State(ServerPlayer player, float damagePerTick, Vec3 orbPos, Vec3 launchDir, int launchTicksLeft) {
        boolean isLaunched() { return launchDir != null; }
        State withOrb(Vec3 pos) { return new State(player, damagePerTick, pos, launchDir, launchTicksLeft); }
        State launched(Vec3 dir, Vec3 pos, int ticks) { return new State(player, damagePerTick, pos, dir, ticks); }
        /**
         * Decrements and clamps at zero; when the count reaches zero, launchDir is cleared. For
         * example, launchTicksLeft 1 gives t = 0, and the result is no longer launched.
         */
        State tickLaunch() {
            int t = Math.max(0, launchTicksLeft - 1);
            return new State(player, damagePerTick, orbPos, t == 0 ? null : launchDir, t);
        }
    }

    /**
     * One entry per caster with an active orb; other steps also use it to skip entities that are
     * casters themselves.
     */
    private static final Map<UUID, State> states = new ConcurrentHashMap<>();
    /**
     * Per caster, the UUIDs tagged by earlier pulses; entries stay until a lookup fails, so tagged
     * entities keep being snapped to the orb on later ticks.
     */
    private static final Map<UUID, Set<UUID>> voidTrapped = new ConcurrentHashMap<>();
    /** Caster UUIDs whose launch ended since the last consumeLaunchExpired call. */
    private static final Set<UUID> launchExpired = ConcurrentHashMap.newKeySet();

    /**
     * Replaces any existing orb and resets the trapped set, but leaves an older launchExpired flag
     * in place.
     */
    public static void start(ServerPlayer player, float damagePerTick) {
        Vec3 orbPos = followPos(player);
        states.put(player.getUUID(), new State(player, damagePerTick, orbPos, null, 0));
        voidTrapped.put(player.getUUID(), ConcurrentHashMap.newKeySet());
    }

    /**
     * Clears all three collections so that no stale launch flag survives into a later start.
     */
    public static void stop(ServerPlayer player) {
        states.remove(player.getUUID());
        voidTrapped.remove(player.getUUID());
        launchExpired.remove(player.getUUID());
    }

    public static boolean isActive(UUID id) {
        return states.containsKey(id);
    }

    /**
     * Does nothing without an orb or during a launch. The direction comes from the player's
     * current look, while the orb starts from wherever it already is.
     */
    public static void launchForward(ServerPlayer player) {
        State s = states.get(player.getUUID());
        if (s == null || s.isLaunched()) return;
        Vec3 dir = player.getLookAngle().normalize().scale(LAUNCH_SPEED);
        states.put(player.getUUID(), s.launched(dir, s.orbPos(), LAUNCH_DURATION_TICKS));
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.SHULKER_BULLET_HIT, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    /**
     * Returns true if the caster's launch ended (block hit or timeout) since the last call,
     * and clears the flag. Used by VoidSpell.onToggleTick to apply the shortened cooldown.
     */
    public static boolean consumeLaunchExpired(UUID id) {
        // Set.remove returns true only when the flag was present, so each ended launch is reported
        // once.
        return launchExpired.remove(id);
    }

    public static void onServerTick(MinecraftServer server) {
        // Iterates over a copy because the loop removes entries; a state that is already gone
        // reads as null and is skipped.
        for (UUID id : new HashSet<>(states.keySet())) {
            State s = states.get(id);
            if (s == null) continue;

            ServerPlayer player = s.player();
            // A dead caster or a non-server level drops the orb silently: no final pulse runs and
            // no launch flag is set.
            if (!player.isAlive() || !(player.level() instanceof ServerLevel level)) {
                states.remove(id);
                voidTrapped.remove(id);
                continue;
            }

            Vec3 newOrbPos;
            boolean launched;
            if (s.isLaunched()) {
                Vec3 attemptedPos = s.orbPos().add(s.launchDir());
                // Clips the one-tick step against collision shapes while ignoring fluids, so a
                // launched orb passes through water and lava.
                BlockHitResult hit = level.clip(new ClipContext(
                        s.orbPos(), attemptedPos,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

                // The state is removed before the final pulse, so pulse's getOrDefault falls back
                // to dummyState, whose null launchDir gives trapped entities zero velocity.
                if (hit.getType() == HitResult.Type.BLOCK) {
                    Vec3 hitPos = hit.getLocation();
                    launchExpired.add(id);
                    states.remove(id);
                    voidTrapped.remove(id);
                    pulse(level, player, hitPos, s.damagePerTick(), true, server);
                    continue;
                }

                newOrbPos = attemptedPos;
                // Moves first, then counts down, so the tick that reaches zero still moves the orb
                // before it ends.
                s = s.withOrb(newOrbPos).tickLaunch();
                states.put(id, s);
                launched = true;

                // The countdown hit zero and tickLaunch cleared launchDir; this ends the launch
                // the same way as a block hit, with the final pulse at the last position.
                if (!s.isLaunched()) {
                    launchExpired.add(id);
                    states.remove(id);
                    voidTrapped.remove(id);
                    pulse(level, player, newOrbPos, s.damagePerTick(), true, server);
                    continue;
                }
            } else {
                newOrbPos = followPos(player);
                s = s.withOrb(newOrbPos);
                states.put(id, s);
                launched = false;
            }

            // During a launch the state is still present, so trapped entities receive launchDir as
            // velocity and travel with the orb.
            pulse(level, player, newOrbPos, s.damagePerTick(), launched, server);
        }
    }

    private static void pulse(ServerLevel level, ServerPlayer caster, Vec3 orb, float damage,
                               boolean launched, MinecraftServer server) {
        UUID casterId = caster.getUUID();

        // 1. Swirl particles — sent individually to every player within range
        if (server.getTickCount() % PARTICLE_INTERVAL_TICKS == 0) {
            sendOrbParticlesFar(level, orb);
        }

        // 2. Sound
        BlockPos orbBlock = BlockPos.containing(orb);
        // Runs on every pulse, which means every server tick while the orb exists.
        level.playSound(null, orbBlock, SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 3.0f, 0.1f);
        level.playSound(null, orbBlock, SoundEvents.PORTAL_AMBIENT,  SoundSource.PLAYERS, 0.1f, 2.0f);

        // 3. Air-fill nearby lava, fire, and soul fire
        BlockPos from = orbBlock.offset(-FILL_RADIUS, -FILL_RADIUS, -FILL_RADIUS);
        BlockPos to   = orbBlock.offset( FILL_RADIUS,  FILL_RADIUS,  FILL_RADIUS);
        // Scans a 9×9×9 cube (729 positions) each tick. Blocks.LAVA matches flowing lava as well
        // as sources; flag 3 notifies neighbours and clients.
        BlockPos.betweenClosedStream(from, to).forEach(pos -> {
            BlockState bs = level.getBlockState(pos);
            if (bs.is(Blocks.LAVA) || bs.is(Blocks.FIRE) || bs.is(Blocks.SOUL_FIRE)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        });

        // 4a. Tag enemy players within the orb-tip suppression zone
        Set<UUID> trapped = voidTrapped.computeIfAbsent(casterId, k -> ConcurrentHashMap.newKeySet());
        int suppressedThisPulse = 0;
        // Only players within 5 blocks of the orb are tagged, and only enemies count toward the
        // cap.
        for (ServerPlayer nearby : server.getPlayerList().getPlayers()) {
            if (suppressedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            if (nearby == caster || !isEnemy(caster, nearby)) continue;
            if (nearby.position().distanceTo(orb) > ELYTRA_SUPP_RADIUS) continue;
            // A one-tick Levitation effect, reapplied on every pulse while an enemy glides within
            // range.
            if (nearby.isFallFlying()) {
                nearby.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 1, 127, false, false));
            }
            trapped.add(nearby.getUUID());
            suppressedThisPulse++;
        }

        // 4b. Tag nearby living entities (skip teammates and active casters)
        List<LivingEntity> nearbyLiving = level.getEntitiesOfClass(
                LivingEntity.class, new AABB(orb, orb).inflate(VOIDTRAP_RADIUS),
                e -> e != caster
                        && (!(e instanceof ServerPlayer sp) || isEnemy(caster, sp))
                        && !states.containsKey(e.getUUID()));
        // Counts only newly added UUIDs, so entities already trapped don't use up the cap.
        int taggedThisPulse = 0;
        for (LivingEntity e : nearbyLiving) {
            if (taggedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            if (trapped.add(e.getUUID())) {
                taggedThisPulse++;
            }
        }

        // 5. Snap all trapped entities to the orb center; failed lookups are expired for this caster
        Vec3 entityVel = launched ? states.getOrDefault(casterId, dummyState(caster)).launchDir() : Vec3.ZERO;
        // After a launch ends, the dummy state's null launchDir lands here and becomes zero.
        if (entityVel == null) entityVel = Vec3.ZERO;
        Set<UUID> expired = new HashSet<>();
        int teleportedThisPulse = 0;
        // Once 12 entities are snapped, the rest wait for a later pulse; only the visited entries
        // can be expired.
        for (UUID tid : trapped) {
            if (teleportedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            Entity e = level.getEntity(tid);
            // The lookup searches only this level, so entities that are dead, unloaded or
            // elsewhere leave the trapped set.
            if (e == null || !e.isAlive()) { expired.add(tid); continue; }
            e.teleportTo(orb.x, orb.y, orb.z);
            e.setDeltaMovement(entityVel);
            // Marks the entity so its new velocity is sent to clients.
            if (e instanceof LivingEntity le) le.hurtMarked = true;
            teleportedThisPulse++;
        }
        // Removed after the loop rather than inside it while iterating.
        trapped.removeAll(expired);

        // 6. Suck nearby entities (other than active casters) into the void
        int suckedThisPulse = 0;
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, orb, SUCK_RADIUS, caster)) {
            if (suckedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            // Entities with their own active orb are never sucked in.
            if (states.containsKey(t.getUUID())) continue;
            t.teleportTo(orb.x, orb.y, orb.z);
            t.setDeltaMovement(Vec3.ZERO);
            t.hurtMarked = true;
            suckedThisPulse++;
        }

        // 7. Slow fall
        int slowedThisPulse = 0;
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, orb, SLOW_FALL_RADIUS, caster)) {
            if (slowedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            // Twenty ticks, refreshed on every pulse, so the effect lasts while the entity stays
            // within 10 blocks and for about a second after.
            t.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false));
            slowedThisPulse++;
        }

        // 8. Void tear damage — preserves horizontal momentum
        int damagedThisPulse = 0;
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, orb, DAMAGE_RADIUS, caster)) {
            if (damagedThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            // Entities that PetFilter reports as owned by the caster take no damage and don't
            // count toward the cap.
            if (PetFilter.isOwnedByCaster(t, caster)) continue;
            // Horizontal velocity is saved and restored after the hit, so damage knockback changes
            // only vertical motion.
            Vec3 velocityBefore = t.getDeltaMovement();
            t.hurtServer(level, SpellApplier.magicDamage(level, caster), damage);
            t.setDeltaMovement(velocityBefore.x, t.getDeltaMovement().y, velocityBefore.z);
            t.hurtMarked = true;
            damagedThisPulse++;
        }

        // 9. Pull entities outside the suck radius toward the orb
        int pulledThisPulse = 0;
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, orb, PULL_RADIUS, caster)) {
            if (pulledThisPulse >= MAX_ENTITIES_PER_EFFECT) {
                break;
            }
            Vec3 toOrb = orb.subtract(t.position());
            // Entities within 2 blocks are skipped, since the suck step already handles them, and
            // they don't count toward the pull cap.
            if (toOrb.length() > SUCK_RADIUS) {
                t.setDeltaMovement(t.getDeltaMovement().add(toOrb.normalize().scale(PULL_STRENGTH)));
                t.hurtMarked = true;
                pulledThisPulse++;
            }
        }
    }

    /**
     * Sends void particles to all nearby players using direct packets,
     * bypassing vanilla's 32-block spawn cull.
     */
    private static void sendOrbParticlesFar(ServerLevel level, Vec3 orb) {
        // Players inside a 640-block cube around the orb in this level, far beyond the usual
        // particle range.
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class,
                new AABB(orb, orb).inflate(PARTICLE_VISIBLE_RANGE));

        DustColorTransitionOptions outer = new DustColorTransitionOptions(0xFF000000, 0xFF330066, 1.4f);
        DustColorTransitionOptions inner = new DustColorTransitionOptions(0xFF000000, 0xFF330099, 1.4f);

        for (ServerPlayer sp : nearby) {
            // Each player gets three bursts totalling 520 + 320 + 250 = 1090 particles, every
            // second tick.
            level.sendParticles(sp, outer,                  false, true,
                    orb.x, orb.y, orb.z, 520,  1.4, 1.4, 1.4, 1.0);
            level.sendParticles(sp, inner,                  false, true,
                    orb.x, orb.y, orb.z, 320,  0.7, 0.7, 0.7, 1.0);
            level.sendParticles(sp, ParticleTypes.PORTAL,   false, true,
                    orb.x, orb.y, orb.z, 250,  1.4, 1.4, 1.4, 1.0);
        }
    }

    /**
     * For example, a block hit 3.0 blocks from the eye puts the orb at 2.5; a hit at 0.7 gives
     * max(0.5, 0.2) = 0.5.
     */
    private static Vec3 followPos(ServerPlayer player) {
        Vec3 eye     = player.getEyePosition();
        Vec3 look    = player.getLookAngle().normalize();
        Vec3 desired = eye.add(look.scale(ORB_FOLLOW_DISTANCE));
        BlockHitResult hit = SpellRaycast.blockRaycast(player, ORB_FOLLOW_DISTANCE);
        if (hit.getType() == HitResult.Type.BLOCK) {
            double hitDist = eye.distanceTo(hit.getLocation());
            return eye.add(look.scale(Math.max(0.5, hitDist - 0.5)));
        }
        return desired;
    }

    /**
     * Used only as the getOrDefault fallback in pulse; its null launchDir is what zeroes entity
     * velocity.
     */
    private static State dummyState(ServerPlayer player) {
        return new State(player, 0f, Vec3.ZERO, null, 0);
    }

    /**
     * A caster with no team treats every player as an enemy; otherwise any player not on the
     * caster's team counts, including players with no team.
     */
    private static boolean isEnemy(ServerPlayer caster, ServerPlayer other) {
        PlayerTeam ct = caster.getTeam();
        return ct == null || !ct.equals(other.getTeam());
    }
}
