package com.example.spells;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Server-tick task queue for spells: one-shot delays and repeating pulses.
 * Started once by {@link #register()}.
 */
public final class DelayedTask {

    private static final class Task {
        final int intervalTicks;
        final BooleanSupplier action;
        int pulsesLeft;
        int nextTick;

        Task(int intervalTicks, int pulses, BooleanSupplier action) {
            this.intervalTicks = Math.max(1, intervalTicks);
            this.pulsesLeft = pulses;
            this.action = action;
            this.nextTick = ticks + this.intervalTicks;
        }
    }

    private static final List<Task> TASKS = new ArrayList<>();
    private static int ticks = 0;

    private DelayedTask() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tick());
    }

    /** Runs {@code task} once, {@code delayTicks} ticks from now. */
    static void schedule(int delayTicks, Runnable task) {
        repeat(delayTicks, 1, () -> { task.run(); return true; });
    }

    /** Runs {@code action} every {@code intervalTicks} ticks, at most {@code pulses} times; it returns false to stop. */
    static void repeat(int intervalTicks, int pulses, BooleanSupplier action) {
        if (pulses > 0) TASKS.add(new Task(intervalTicks, pulses, action));
    }

    private static void tick() {
        ticks++;
        // Snapshot: actions may queue new tasks.
        for (Task t : new ArrayList<>(TASKS)) {
            if (ticks < t.nextTick) continue;
            boolean keep = t.action.getAsBoolean();
            t.pulsesLeft--;
            t.nextTick = ticks + t.intervalTicks;
            if (!keep || t.pulsesLeft <= 0) TASKS.remove(t);
        }
    }
}
