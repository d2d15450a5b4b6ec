// Stand-in for Minecraft's GoalSelector: runs goals by priority each tick (canUse, start, tick, canContinueToUse, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        goals.removeIf(e -> {
            if (e.goal == goal && e.running) {
                goal.stop();
            }
            return e.goal == goal;
        });
    }

    public void tick() {
        for (Entry e : List.copyOf(goals)) {
            if (e.running) {
                if (!e.goal.canContinueToUse()) {
                    e.running = false;
                    e.goal.stop();
                }
            } else if (e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
        }
        for (Entry e : List.copyOf(goals)) {
            if (e.running) {
                e.goal.tick();
            }
        }
    }

    public List<Goal> getAvailableGoals() {
        List<Goal> list = new ArrayList<>();
        for (Entry e : goals) {
            list.add(e.goal);
        }
        return list;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
