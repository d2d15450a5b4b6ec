// Stand-in for Minecraft's EntityTypeTags: the entity type tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = TagKey.vanilla(Registries.ENTITY_TYPE, "undead",
            "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin", "zoglin", "zombie_horse", "skeleton",
            "stray", "wither_skeleton", "bogged", "skeleton_horse", "wither", "phantom", "parched");

    private EntityTypeTags() {
    }
}
