// Stand-in for Fabric API's ColorProviderRegistry: the colour provider of each block.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.world.level.block.Block;

public final class ColorProviderRegistry<T, P> {
    public static final ColorProviderRegistry<Block, BlockColor> BLOCK = new ColorProviderRegistry<>();

    private final Map<T, P> providers = new HashMap<>();

    private ColorProviderRegistry() {}

    @SafeVarargs
    public final synchronized void register(P provider, T... objects) {
        for (T object : objects) {
            providers.put(object, provider);
        }
    }

    /** Stand-in hook for tests: the provider registered for an object, or null. */
    public synchronized P standin$get(T object) {
        return providers.get(object);
    }
}
