/*
 * Runs a torch block entity on the server. Every tick it sends amaranth dust to players in range
 * at a rate that falls with their distance and may spawn an electric spark. Every 20 game ticks it
 * hurts and ignites undead in a box around the block and heals wounded animals, villagers and
 * Starvy entities. serverTick is the sole entry point; flameOrigin puts the particles at the flame
 * of either the standing or the wall block. The class keeps no instance fields, so all timing
 * comes from game time.
 */
package com.example;

import com.example.entity.StarvyEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MagicBlazeTorchBlockEntity extends BlockEntity {
    /** Cubic radius scanned every 20 ticks. */
    private static final double DAMAGE_RADIUS     = 4.0;
    /** 5% of the undead's max health per pulse. */
    private static final float  TRUE_DAMAGE_PERCENT = 0.05f;
    /** Ticks between damage pulses. */
    private static final int    DAMAGE_INTERVAL   = 20;
    /** Seconds each undead is set ablaze per pulse. */
    private static final int    BURN_SECONDS      = 5;
    /** HP healed per pulse to each passive entity in range. */
    private static final float  PASSIVE_HEAL_AMOUNT = 0.5f;
    /** Amaranth tone used by the ambient flame color. */
    private static final int AMARANTH_COLOR = 0xFFAD1555;
    /**
     * One shared dust option, size 1.0, built from the amaranth color.
     */
    private static final DustParticleOptions AMARANTH_DUST = new DustParticleOptions(AMARANTH_COLOR, 1.0f);
    private static final double FULL_PARTICLE_RANGE = 20.0;
    private static final double MAX_PARTICLE_RANGE = 40.0;
    private static final int NEAR_INTERVAL_TICKS = 4;
    private static final int FAR_INTERVAL_TICKS = 100;
    private static final int ELECTRIC_CHECK_INTERVAL_TICKS = 200;
    private static final float ELECTRIC_CHANCE = 0.30f;

    public MagicBlazeTorchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MAGIC_BLAZE_TORCH, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MagicBlazeTorchBlockEntity be) {
        // Only a ServerLevel runs the effects; any other level returns at once.
        if (!(level instanceof ServerLevel serverLevel)) return;
        tickAmbientDust(serverLevel, pos, state);
        tickElectricSparks(serverLevel, pos, state);
        // Pulses fall on game-time multiples of 20, so every torch pulses on the same tick; the
        // particle methods above still run every tick.
        if (level.getGameTime() % DAMAGE_INTERVAL != 0) return;

        // Inflating the one-block box by 4 on every side gives a 9-block cube, not a sphere, so
        // its corners reach farther than 4 blocks.
        AABB searchBox = new AABB(pos).inflate(DAMAGE_RADIUS);

        // Damage undead: 5% max HP magic damage + set ablaze
        serverLevel.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e.isAlive() && e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD))
                .forEach(e -> {
                    // Damage scales with the target's own max health: a 20 HP mob takes 1.0 per
                    // pulse, and one with 300 HP takes 15.
                    e.hurt(serverLevel.damageSources().magic(), e.getMaxHealth() * TRUE_DAMAGE_PERCENT);
                    e.igniteForSeconds(BURN_SECONDS);
                });

        // Heal passive entities (animals, villagers, starvy): 0.5 HP per pulse
        serverLevel.getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> e.isAlive() && e.getHealth() < e.getMaxHealth()
                        && (e instanceof Animal || e instanceof Villager || e instanceof StarvyEntity))
                .forEach(e -> {
                    // Only entities below max health pass the filter, so full-health ones get
                    // neither healing nor a heart particle.
                    e.heal(PASSIVE_HEAL_AMOUNT);
                    serverLevel.sendParticles(ParticleTypes.HEART,
                            e.getX(), e.getY() + e.getBbHeight() + 0.2, e.getZ(),
                            1, 0.2, 0.1, 0.2, 0.0);
                });
    }

    private static Vec3 flameOrigin(BlockPos pos, BlockState state) {
        if (state.hasProperty(MagicBlazeTorchWallBlock.FACING)) {
            // A wall torch moves the flame 0.35 along the opposite of its FACING and raises it to
            // 0.85; the block must expose FACING for this branch to apply.
            Direction facing = state.getValue(MagicBlazeTorchWallBlock.FACING).getOpposite();
            return new Vec3(
                    pos.getX() + 0.5 + facing.getStepX() * 0.35,
                    pos.getY() + 0.85,
                    pos.getZ() + 0.5 + facing.getStepZ() * 0.35
            );
        }
        // Standing torch: flame centered in the block at height 0.7.
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5);
    }

    private static void tickAmbientDust(ServerLevel level, BlockPos pos, BlockState state) {
        // The 40-block inflate is a cube; the loop below drops players whose straight-line
        // distance exceeds 40.
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(MAX_PARTICLE_RANGE));
        if (nearby.isEmpty()) return;

        long time = level.getGameTime();
        // A per-position phase from 0 to 103 staggers torches so they don't all emit on the same
        // tick; floorMod keeps it non-negative when hashCode is negative.
        int offset = Math.floorMod(pos.hashCode(), NEAR_INTERVAL_TICKS + FAR_INTERVAL_TICKS);
        Vec3 origin = flameOrigin(pos, state);
        double px = origin.x;
        double py = origin.y;
        double pz = origin.z;
        for (ServerPlayer sp : nearby) {
            double dist = Math.sqrt(sp.distanceToSqr(px, py, pz));
            if (dist > MAX_PARTICLE_RANGE) continue;
            int interval = intervalForDistance(dist);
            // Example: a player 30 blocks away gets an interval of round(4 + 0.5 × 96) = 52 ticks,
            // while anyone within 20 blocks gets one every 4 ticks.
            if (((time + offset) % interval) == 0L) {
                // Sent to this one player only, so each player sees dust at the rate set by their
                // own distance.
                level.sendParticles(sp, AMARANTH_DUST, false, false, px, py, pz, 1,
                        0.06, 0.08, 0.06, 0.01);
            }
        }
    }

    private static int intervalForDistance(double dist) {
        if (dist <= FULL_PARTICLE_RANGE) return NEAR_INTERVAL_TICKS;
        double t = (dist - FULL_PARTICLE_RANGE) / (MAX_PARTICLE_RANGE - FULL_PARTICLE_RANGE);
        // Interpolates linearly from 4 ticks at 20 blocks to 100 at 40; Math.max keeps the
        // interval at least 1, so the modulo never divides by zero.
        return Math.max(1, (int) Math.round(NEAR_INTERVAL_TICKS + t * (FAR_INTERVAL_TICKS - NEAR_INTERVAL_TICKS)));
    }

    private static void tickElectricSparks(ServerLevel level, BlockPos pos, BlockState state) {
        // A check every 200 ticks with a 30% chance gives roughly one spark per 667 ticks on
        // average.
        if (level.getGameTime() % ELECTRIC_CHECK_INTERVAL_TICKS != 0) return;
        if (level.getRandom().nextFloat() >= ELECTRIC_CHANCE) return;

        Vec3 origin = flameOrigin(pos, state);
        double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
        // A uniform radius from 0 to 4 bunches sparks toward the center; the height spans from
        // 0.65 below the flame to 1.15 above it.
        double radius = level.getRandom().nextDouble() * DAMAGE_RADIUS;
        double x = origin.x + Math.cos(angle) * radius;
        double z = origin.z + Math.sin(angle) * radius;
        double y = origin.y - 0.65 + level.getRandom().nextDouble() * 1.8;
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }
}
