// Stand-in for Minecraft's RegistryAccess: every registry of the game, reached by its key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The one set of registries of this stand-in: the built-in ones, data-driven ones included. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return (HolderLookup.RegistryLookup<T>) BuiltInRegistries.byKey(registryKey);
        }
    };

    /** No registries at all: asking for one throws. */
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            throw new IllegalStateException("Missing registry: " + registryKey);
        }
    };
}
