// Stand-in for Minecraft's TagKey: the name of a tag within a registry; vanilla tags know their vanilla members.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    /** The members the game's data packs give vanilla tags, by entry id. */
    private static final Map<TagKey<?>, Set<Identifier>> VANILLA_MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** A minecraft tag with its vanilla members (ids in the minecraft namespace). */
    static <T> TagKey<T> vanilla(ResourceKey<? extends Registry<T>> registry, String name, String... members) {
        TagKey<T> tag = create(registry, Identifier.withDefaultNamespace(name));
        Set<Identifier> ids = new java.util.HashSet<>();
        for (String member : members) {
            ids.add(Identifier.withDefaultNamespace(member));
        }
        VANILLA_MEMBERS.put(tag, Set.copyOf(ids));
        return tag;
    }

    /** Whether the entry with this id is in the tag by the game's own data. */
    public boolean hasVanillaMember(Identifier id) {
        Set<Identifier> ids = VANILLA_MEMBERS.get(this);
        return ids != null && ids.contains(id);
    }
}
