// Stand-in for Minecraft's DataComponentPatch: the changes a stack makes to its item's default components.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    private static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** Each changed type: a present value sets it, an empty one removes the default. */
    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    /** The changes, in order; ItemStack applies them. */
    public Map<DataComponentType<?>, Optional<?>> entries() {
        return changes;
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<?>> changes) {
        return changes.isEmpty() ? EMPTY : new DataComponentPatch(changes);
    }
}
