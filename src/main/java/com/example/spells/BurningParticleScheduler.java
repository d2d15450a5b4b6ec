/*
 * Uses the same pulse pattern as the buff aura, but centres the particles on the target's bounding
 * box: they spread over half the width horizontally and a third of the height vertically. Pulses
 * stop when the target dies or leaves the level.
 */
package com.example.spells;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Periodic particle bursts on a target while a burn or debuff lasts. Runs on {@link DelayedTask}. */
public final class BurningParticleScheduler {

    private BurningParticleScheduler() {}

    public static void schedule(LivingEntity target, ServerLevel level, int durationTicks, int intervalTicks,
                                int count, ParticleOptions particle) {
        // Integer division drops remainders: 50 ticks every 20 gives 2 pulses, and a duration
        // shorter than the interval still gets 1.
        DelayedTask.repeat(intervalTicks, Math.max(1, durationTicks / Math.max(1, intervalTicks)), () -> {
            if (!target.isAlive() || target.level() != level) return false;
            level.sendParticles(particle, target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ(),
                    count, target.getBbWidth() / 2.0, target.getBbHeight() / 3.0, target.getBbWidth() / 2.0, 0.02);
            return true;
        });
    }
}
