/*
 * Draws particles 0.2 blocks above a knocked-up target through a repeating DelayedTask. The task
 * returns false instead of drawing once the target dies, changes level or touches ground.
 */
package com.example.spells;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Particle trail on a knocked-up target until it lands (or {@code maxTicks} pass). Runs on {@link DelayedTask}. */
public final class AirborneParticleScheduler {

    private AirborneParticleScheduler() {}

    public static void schedule(LivingEntity target, ServerLevel level, int maxTicks, int intervalTicks,
                                int count, ParticleOptions particle) {
        // Repeats maxTicks / intervalTicks times, at least once; 40 and 5 give 8 runs, and an
        // interval of 0 counts as 1 for this division.
        DelayedTask.repeat(intervalTicks, Math.max(1, maxTicks / Math.max(1, intervalTicks)), () -> {
            if (!target.isAlive() || target.level() != level || target.onGround()) return false;
            level.sendParticles(particle, target.getX(), target.getY() + 0.2, target.getZ(),
                    count, 0.3, 0.2, 0.3, 0.0);
            return true;
        });
    }
}
