// Stand-in for Minecraft's BiomeTags: the biome tags the mod selects by, with the vanilla members Biomes knows.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /**
     * This tag has fewer members than the game's, whose data packs fill it with every overworld
     * biome.
     */
    public static final TagKey<Biome> IS_OVERWORLD = TagKey.vanilla(Registries.BIOME, "is_overworld",
            "plains", "sunflower_plains", "savanna", "savanna_plateau", "windswept_savanna", "mushroom_fields",
            "deep_dark", "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga");
    public static final TagKey<Biome> IS_NETHER = TagKey.vanilla(Registries.BIOME, "is_nether",
            "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas");
    public static final TagKey<Biome> IS_TAIGA = TagKey.vanilla(Registries.BIOME, "is_taiga",
            "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "snowy_taiga");

    private BiomeTags() {
    }
}
