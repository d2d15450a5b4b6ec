// Stand-in for Minecraft's VillagerType: the villager types by key; every biome gives plains here.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Registers only plains, which byBiome always returns; the game has more types, chosen by biome.
 */
public final class VillagerType {
    public static final ResourceKey<VillagerType> PLAINS = register("plains");

    private VillagerType() {
    }

    private static ResourceKey<VillagerType> register(String name) {
        ResourceKey<VillagerType> key = ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.VILLAGER_TYPE, key, new VillagerType());
        return key;
    }

    public static ResourceKey<VillagerType> byBiome(Holder<Biome> biome) {
        return PLAINS;
    }
}
