/*
 * Registers how and where the golden creeper spawns naturally. A ground placement rule on the
 * MOTION_BLOCKING_NO_LEAVES heightmap sends each candidate position to
 * GoldenCreeperEntity.checkSpawnRules. A monster spawn entry then adds it to Overworld biomes that
 * also pass ModEntityTypes.EXCLUDE_NO_MONSTER_SPAWN_BIOMES.
 */
package com.example.entity;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GoldenCreeperSpawns {
    /**
     * Weight is relative to the other monster entries in the same biome, so 1 makes this a rare
     * pick; the min and max of 1 mean groups of exactly one.
     */
    private static final int SPAWN_WEIGHT = 1;
    private static final int MIN_GROUP_SIZE = 1;
    private static final int MAX_GROUP_SIZE = 1;

    private GoldenCreeperSpawns() {}

    public static void register() {
        // The placement rule only filters spawn attempts; the biome entry added below is what
        // makes any natural attempts happen at all.
        SpawnPlacements.register(
                ModEntityTypes.GOLDEN_CREEPER,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, levelAccessor, reason, pos, random) -> GoldenCreeperEntity.checkSpawnRules(
                        type, levelAccessor, reason, pos, random
                )
        );

        BiomeModifications.addSpawn(
                BiomeSelectors.foundInOverworld()
                        .and(ModEntityTypes.EXCLUDE_NO_MONSTER_SPAWN_BIOMES),
                MobCategory.MONSTER,
                ModEntityTypes.GOLDEN_CREEPER,
                SPAWN_WEIGHT,
                MIN_GROUP_SIZE,
                MAX_GROUP_SIZE
        );
    }
}
