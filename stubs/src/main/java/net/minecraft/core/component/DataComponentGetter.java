// Stand-in for Minecraft's DataComponentGetter: reads data components by type.
package net.minecraft.core.component;

public interface DataComponentGetter {
    /** The value of the component, or null when absent. */
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }
}
