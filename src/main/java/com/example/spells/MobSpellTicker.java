package com.example.spells;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;

/**
 * Tiny server-tick scheduler for multi-pulse mob spells. Runs an action every
 * {@code intervalTicks} ticks, {@code pulses} times in total.
 *
 * Tasks are stored in a single static deque and processed in the
 * END_SERVER_TICK event.
 */
final class MobSpellTicker {
    private record Task(int intervalTicks, int remainingPulses, int nextTick, Runnable action) {}

    private static final Deque<Task> TASKS = new ArrayDeque<>();
    private static boolean registered = false;

    private MobSpellTicker() {}

    static void repeat(ServerLevel level, int intervalTicks, int pulses, Runnable action) {
        ensureRegistered();
        int now = level.getServer().getTickCount();
        // The first pulse fires intervalTicks after scheduling, not at once. A pulses value of 0
        // or less still runs the action once, because the task is only dropped after it has run.
        TASKS.add(new Task(intervalTicks, pulses, now + intervalTicks, action));
    }

    private static void ensureRegistered() {
        // The tick listener is registered at most once; every later repeat() call shares it and
        // the static TASKS deque.
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int now = server.getTickCount();
            // The size is taken before the loop, so tasks put back during this pass are each
            // examined at most once per tick.
            int batch = TASKS.size();
            for (int i = 0; i < batch; i++) {
                Task t = TASKS.poll();
                if (t == null) break;
                // Tasks that are not yet due go back to the tail and keep their order relative to
                // each other.
                if (now < t.nextTick()) { TASKS.add(t); continue; }
                t.action().run();
                int left = t.remainingPulses() - 1;
                if (left > 0) {
                    // The next pulse is timed from the tick the action actually ran, so a late
                    // pulse also pushes the later ones back.
                    TASKS.add(new Task(t.intervalTicks(), left, now + t.intervalTicks(), t.action()));
                }
            }
        });
    }
}
