package com.example.spells;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared "ember" particle utilities for all fire-family alts.
 *
 * <p>Individual alts should use the helpers on this class rather than
 * instantiating {@link EmberParticleOptions} directly, so tweaks to density,
 * spread, speed, and size can be done in one place.
 */
public final class CustomFireEmbers {

    /**
     * These are the defaults for the short onMeleeHitConnect overload.
     */
    private static final double BEAM_STEP_DISTANCE = 0.35;
    private static final int BEAM_POINTS_PER_STEP = 2;

    private CustomFireEmbers() {}

    /**
     * Spawns a short burst of ember particles around {@code pos}.
     * Intended for projectile destruction (burn, cleanse) and small impact effects.
     *
     * @param level server level to broadcast to (all nearby clients)
     * @param pos   world position of the burst center
     * @param soul  if true, renders the soul ember particle
     * @param count number of particles
     */
    public static void burst(ServerLevel level, Vec3 pos, boolean soul, int count) {
        // Default spread is 0.30 at natural size. Speed is fixed at 0.03 in the overload.
        burst(level, pos, soul, count, 0.30, 1.0f);
    }

    /**
     * Configurable variant with explicit spread and size scale.
     *
     * @param spreadRadius random xyz spread around the center
     * @param sizeScale    multiplier on the ember's natural size
     */
    public static void burst(ServerLevel level, Vec3 pos, boolean soul, int count,
                             double spreadRadius, float sizeScale) {
        EmberParticleOptions options = new EmberParticleOptions(soul, sizeScale);
        level.sendParticles(
            options,
            pos.x, pos.y, pos.z,
            count,
            spreadRadius, spreadRadius, spreadRadius,
            0.03
        );
    }

    /**
     * Sends a burst ONLY to a single player.
     */
    public static void burstToPlayer(ServerPlayer player, Vec3 pos, boolean soul, int count,
                                      double spreadRadius, float sizeScale) {
        EmberParticleOptions options = new EmberParticleOptions(soul, sizeScale);
        // The packet goes only to this player's connection, so other players see nothing.
        player.connection.send(new ClientboundLevelParticlesPacket(
            options,
            true,
            false,
            pos.x, pos.y, pos.z,
            (float) spreadRadius, (float) spreadRadius, (float) spreadRadius,
            0.03f,
            count
        ));
    }

    /**
     * Spawns a sparse trail of ember particles along a line from {@code start}
     * to {@code end}. Points are spaced {@code stepDistance} blocks apart;
     * each point emits {@code perStep} particles with a small radius. Used for
     * projectile flight trails.
     */
    public static void trail(ServerLevel level, Vec3 start, Vec3 end,
                              boolean soul, double stepDistance, int perStep) {
        double distance = start.distanceTo(end);
        // stepDistance must be positive. Max(1, ...) keeps short or zero-length paths from
        // dividing by zero. Example: 2.0 blocks at 0.35 gives 5 steps of 0.4 blocks each.
        int steps = Math.max(1, (int) (distance / stepDistance));
        Vec3 step = end.subtract(start).scale(1.0 / steps);
        Vec3 point = start;
        // The loop uses <=, so both endpoints get a burst: steps + 1 points in all, 6 in the
        // example above.
        for (int i = 0; i <= steps; i++) {
            burst(level, point, soul, perStep, 0.08, 0.6f);
            point = point.add(step);
        }
    }

    /** Random source for the impact sound pitch, shared across all callers. */
    private static final Random RANDOM = new Random();

    /**
     * Melee hit-connect feedback for fire-family melee alts, using the
     * default spacing and density.
     */
    public static void onMeleeHitConnect(ServerLevel level, Vec3 start, Vec3 end, boolean soul) {
        onMeleeHitConnect(level, start, end, soul, BEAM_STEP_DISTANCE, BEAM_POINTS_PER_STEP);
    }

    /**
     * Density-aware variant:
     * <ol>
     *   <li>Vanilla flame particles at {@code stepDistance}-spaced points
     *       along the path, {@code pointsPerStep} at each point.</li>
     *   <li>A thin trail of custom embers along the same path.</li>
     *   <li>A landing flash and a fire sound at the impact point.</li>
     * </ol>
     */
    public static void onMeleeHitConnect(ServerLevel level, Vec3 start, Vec3 end, boolean soul,
                                          double stepDistance, int pointsPerStep) {
        SimpleParticleType vanillaType = soul
            ? ParticleTypes.SOUL_FIRE_FLAME
            : ParticleTypes.FLAME;

        // Walk `stepDistance`-spaced points along the arc; emit
        // `pointsPerStep` vanilla particles at each step.
        double distance = start.distanceTo(end);
        // With the defaults, a 3.0-block path gives 8 steps, 9 points and 2 flames each, 18
        // particles.
        int steps = Math.max(1, (int) (distance / stepDistance));
        Vec3 step = end.subtract(start).scale(1.0 / steps);
        Vec3 point = start;
        for (int i = 0; i <= steps; i++) {
            level.sendParticles(vanillaType,
                point.x, point.y, point.z,
                pointsPerStep,
                0.03, 0.03, 0.03,
                0.01);
            point = point.add(step);
        }

        // Thin custom trail on the same path.
        // Step is 2x the spray's stepDistance to keep trail density lower.
        trail(level, start, end, soul, stepDistance * 2.0, 1);

        // Landing flash at the impact point (both particle types for extra pop).
        landingImpact(level, end, soul);
    }

    /**
     * Bigger flash at the impact point so the final hit position is clear:
     * a burst of vanilla flame particles plus a burst of custom embers.
     */
    private static void landingImpact(ServerLevel level, Vec3 end, boolean soul) {
        SimpleParticleType vanillaType = soul
            ? ParticleTypes.SOUL_FIRE_FLAME
            : ParticleTypes.FLAME;
        // This matches the flame count, spread and speed of the projectile-burn burst.
        level.sendParticles(vanillaType,
            end.x, end.y, end.z,
            20,
            0.22, 0.22, 0.22,
            0.13);
        burst(level, end, soul, 8, 0.30, 1.0f);

        // Fire sound with a pitch between 0.9 and 1.1 for subtle variety.
        float pitch = 0.9f + RANDOM.nextFloat() * 0.2f;
        // Soul variants use the soul escape sound. All others use ambient fire.
        if (soul) {
            level.playSound(null, end.x, end.y, end.z,
                SoundEvents.SOUL_ESCAPE,
                SoundSource.PLAYERS, 0.8f, pitch);
        } else {
            level.playSound(null, end.x, end.y, end.z,
                SoundEvents.FIRE_AMBIENT,
                SoundSource.PLAYERS, 0.8f, pitch);
        }
    }
}
