/*
 * Converts a buff's duration into a pulse count for DelayedTask.repeat. On each pulse it emits
 * particles at the player's feet, until the pulses run out or the player dies, is removed or
 * changes level.
 */
package com.example.spells;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Re-emits a buff's aura around the player for the buff's duration. Runs on {@link DelayedTask}. */
public final class BuffAuraScheduler {

    private BuffAuraScheduler() {}

    public static void schedule(ServerPlayer player, ServerLevel level, int durationTicks, int intervalTicks,
                                ParticleOptions particle, int count, double dx, double dy, double dz) {
        // Pulses = max(1, duration / interval): 600 ticks every 20 gives 30 pulses. The inner max
        // avoids dividing by zero, and the outer max keeps at least one pulse.
        DelayedTask.repeat(intervalTicks, Math.max(1, durationTicks / Math.max(1, intervalTicks)), () -> {
            // Returning false drops the task, so no particles follow a dead, removed or relocated
            // player.
            if (!player.isAlive() || player.isRemoved() || player.level() != level) return false;
            level.sendParticles(particle, player.getX(), player.getY() + 0.1, player.getZ(),
                    count, dx, dy, dz, 0.0);
            return true;
        });
    }
}
