/*
 * Holds pending hits in a static list. schedule() stamps each hit with a due server tick, and the
 * end-of-tick handler installed by register() fires every hit whose tick has arrived. register()
 * must run once, or nothing queued ever fires. A hit whose target died or changed level is dropped
 * without dealing damage.
 */
package com.example.spells;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Follow-up hits queued by spells (Firebolt's second, armor-piercing hit one
 * second later). Magic damage bypasses armor; the hit ignores i-frames.
 */
public final class DelayedDamageScheduler {

    private record Hit(LivingEntity target, ServerLevel level, ServerPlayer attacker, float damage, int dueTick) {}

    private static final List<Hit> PENDING = new ArrayList<>();

    private DelayedDamageScheduler() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (PENDING.isEmpty()) return;
            int now = server.getTickCount();
            // Iterates over a copy so that hits can be removed from PENDING during the loop.
            for (Hit h : new ArrayList<>(PENDING)) {
                if (now < h.dueTick()) continue;
                // Removed before the alive check, so a hit on a dead or relocated target is
                // discarded rather than retried.
                PENDING.remove(h);
                LivingEntity t = h.target();
                if (!t.isAlive() || t.level() != h.level()) continue;
                t.invulnerableTime = 0;
                t.hurtServer(h.level(), SpellApplier.magicDamage(h.level(), h.attacker()), h.damage());
                // Ensures the target keeps at least 10 ticks of i-frames afterwards, even if the
                // hurt call left fewer.
                if (t.invulnerableTime < 10) t.invulnerableTime = 10;
                h.level().sendParticles(ParticleTypes.CRIT,
                        t.getX(), t.getY() + t.getBbHeight() / 2.0, t.getZ(), 8, 0.3, 0.3, 0.3, 0.2);
            }
        });
    }

    public static void schedule(LivingEntity target, ServerLevel level, ServerPlayer attacker,
                                float damage, int delayTicks) {
        // The due tick is absolute: a hit scheduled at server tick 1000 with delay 20 fires at the
        // end of tick 1020, or at the first check after that.
        PENDING.add(new Hit(target, level, attacker, damage, level.getServer().getTickCount() + delayTicks));
    }
}
