// Stand-in for Minecraft's GoalSelector: runs goals by priority each tick (canUse, start, tick, canContinueToUse, stop).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Goals sharing a flag exclude each other (the lower priority number wins); goals with a disabled flag stop. */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.getGoal() == goal) {
                if (w.running) {
                    stop(w);
                }
                goals.remove(w);
            }
        }
    }

    public void removeAllGoals(java.util.function.Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(goals)) {
            if (filter.test(w.getGoal())) {
                removeGoal(w.getGoal());
            }
        }
    }

    public void tick() {
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.running && (hasDisabled(w) || !w.getGoal().canContinueToUse())) {
                stop(w);
            }
        }
        for (WrappedGoal w : List.copyOf(goals)) {
            if (!w.running && !hasDisabled(w) && canReplaceAll(w) && w.getGoal().canUse()) {
                for (Goal.Flag flag : w.getGoal().getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder.running) {
                        stop(holder);
                    }
                    lockedFlags.put(flag, w);
                }
                w.running = true;
                w.getGoal().start();
            }
        }
        for (WrappedGoal w : List.copyOf(goals)) {
            if (w.running) {
                w.getGoal().tick();
            }
        }
    }

    private boolean hasDisabled(WrappedGoal w) {
        for (Goal.Flag flag : w.getGoal().getFlags()) {
            if (disabledFlags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean canReplaceAll(WrappedGoal w) {
        for (Goal.Flag flag : w.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            // A running holder gives way only to a strictly lower priority number, as in the game.
            // Unlike the game, the goal's isInterruptable is not checked here, so a goal that
            // refuses interruption is still stopped.
            if (holder != null && holder.running && holder.getPriority() <= w.getPriority()) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.running = false;
        w.getGoal().stop();
        lockedFlags.values().removeIf(holder -> holder == w);
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return new LinkedHashSet<>(goals);
    }
}
