// Stand-in for Minecraft's HolderLookup: finds a registry by its key and an entry by its key.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Stream<Holder.Reference<T>> listElements();

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
            RegistryLookup<T> lookup = lookupOrThrow(key.registryKey());
            return lookup.getOrThrow(key);
        }

        /** Ops that may name registry entries; the stand-in's registries are global, so the ops are unchanged. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
