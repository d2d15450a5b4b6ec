// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has met.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(List<String> criteria) {
        this.remaining = new LinkedHashSet<>(criteria);
    }

    public boolean isDone() {
        return remaining.isEmpty();
    }

    public Iterable<String> getRemainingCriteria() {
        return List.copyOf(remaining);
    }

    public boolean grantProgress(String criterion) {
        return remaining.remove(criterion);
    }
}
