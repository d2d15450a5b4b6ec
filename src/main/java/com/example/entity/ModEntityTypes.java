/*
 * Creates and registers the mod's entity types in the built-in entity type registry, then sets up
 * default attributes and natural spawning for the mobs. Registration runs in the static field
 * initializers under the "adventurermod" namespace, so the types exist as soon as the class is
 * initialized. Spawning pairs a placement rule (ground placement, a heightmap and the entity's own
 * check method) with biome spawn entries whose weight and group sizes come from
 * AdventurerModConfig.
 */
package com.example.entity;

import com.example.ExampleMod;
import com.example.config.AdventurerModConfig;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;

public class ModEntityTypes {
    /**
     * Each builder takes the entity constructor, the mob category and the hitbox width then height
     * in blocks.
     */
    public static final EntityType<MinotaurEntity> MINOTAUR = register(
            "minotaur",
            EntityType.Builder.of(MinotaurEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.6F)
    );

    public static final EntityType<StarvyEntity> STARVY = register(
            "starvy",
            EntityType.Builder.of(StarvyEntity::new, MobCategory.CREATURE)
                    .sized(0.9F, 0.7F)
    );

    public static final EntityType<DenizenEntity> DENIZEN = register(
            "denizen",
            EntityType.Builder.of(DenizenEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
    );

    public static final EntityType<GoldenCreeperEntity> GOLDEN_CREEPER = register(
            "golden_creeper",
            EntityType.Builder.of(GoldenCreeperEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.7F)
    );

    public static final EntityType<NightstalkerDrakeEntity> NIGHTSTALKER_DRAKE = register(
            "nightstalker_drake",
            EntityType.Builder.of(NightstalkerDrakeEntity::new, MobCategory.MONSTER)
                    .sized(1.95F, 4.1F)
    );

    // The Drake's rear body: a separate hitbox entity that forwards interaction and damage
    // to the Drake. It cannot be summoned on its own.
    public static final EntityType<NightstalkerDrakeRearPart> NIGHTSTALKER_DRAKE_REAR_PART = register(
            "nightstalker_drake_rear_part",
            EntityType.Builder.of(NightstalkerDrakeRearPart::new, MobCategory.MISC)
                    .sized(1.95F, 4.1F)
                    .noSummon()
    );

    /**
     * Used with and() below so the minotaur gets no spawn entries in mushroom fields or the deep
     * dark.
     */
    static final Predicate<BiomeSelectionContext> EXCLUDE_NO_MONSTER_SPAWN_BIOMES = BiomeSelectors.excludeByKey(
            Biomes.MUSHROOM_FIELDS,
            Biomes.DEEP_DARK
    );

    /**
     * Builds the key adventurermod:<path>, passes it to build and registers the result under that
     * same key, returning the registered type for the static field.
     */
    private static <T extends Entity> EntityType<T> register(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(
            Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("adventurermod", path)
        );
        return Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            key,
            builder.build(key)
        );
    }

    /**
     * Only logs, but calling it initializes the class, which runs every static register call above
     * if nothing has touched the class earlier.
     */
    public static void register() {
        ExampleMod.LOGGER.info("Registering entity types for adventurermod");
    }

    /**
     * Default attributes go only to the five mob types; the rear part extends Entity directly and
     * gets none.
     */
    public static void registerAttributes() {
        FabricDefaultAttributeRegistry.register(MINOTAUR, MinotaurEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(STARVY, StarvyEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(NIGHTSTALKER_DRAKE, NightstalkerDrakeEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(DENIZEN, DenizenEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(GOLDEN_CREEPER, GoldenCreeperEntity.createAttributes());
    }

    public static void registerSpawns() {
        // Config values are read once here, so config changes made later do not alter spawn
        // entries already added.
        AdventurerModConfig.SpawnRates spawnRates = AdventurerModConfig.INSTANCE.spawnRates;
        // Overworld and Nether, except biomes without monster spawns
        SpawnPlacements.register(
                MINOTAUR,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                MinotaurEntity::checkMinotaurSpawnRules
        );
        // or() joins the Overworld and the Nether, and and() then removes the excluded biomes from
        // both.
        BiomeModifications.addSpawn(
                BiomeSelectors.foundInOverworld()
                        .or(BiomeSelectors.foundInTheNether())
                        .and(EXCLUDE_NO_MONSTER_SPAWN_BIOMES),
            MobCategory.MONSTER,
                MINOTAUR,
            spawnRates.minotaurSpawnWeight,
            spawnRates.minotaurMinGroupSize,
            spawnRates.minotaurMaxGroupSize
        );

        // Starvy - taiga biomes
        SpawnPlacements.register(
                STARVY,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                StarvyEntity::checkStarvySpawnRules
        );
        // Selects every biome carrying the taiga tag, so taiga variants are included without
        // listing them by key.
        BiomeModifications.addSpawn(
            BiomeSelectors.tag(BiomeTags.IS_TAIGA),
            MobCategory.CREATURE,
                STARVY,
            spawnRates.starvySpawnWeight,
            spawnRates.starvyMinGroupSize,
            spawnRates.starvyMaxGroupSize
        );

        // Nightstalker Drake - plains and savanna biomes
        SpawnPlacements.register(
                NIGHTSTALKER_DRAKE,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                NightstalkerDrakeEntity::checkNightstalkerDrakeSpawnRules
        );
        // Only these five biomes, chosen by key, receive drake spawns.
        BiomeModifications.addSpawn(
            BiomeSelectors.includeByKey(
                Biomes.PLAINS,
                Biomes.SUNFLOWER_PLAINS,
                Biomes.SAVANNA,
                Biomes.SAVANNA_PLATEAU,
                Biomes.WINDSWEPT_SAVANNA
            ),
            MobCategory.MONSTER,
                NIGHTSTALKER_DRAKE,
            spawnRates.drakeSpawnWeight,
            spawnRates.drakeMinGroupSize,
            spawnRates.drakeMaxGroupSize
        );

        // Denizen - all overworld biomes
        SpawnPlacements.register(
                DENIZEN,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DenizenEntity::checkDenizenSpawnRules
        );
        // Covers every Overworld biome with no exclusion, unlike the minotaur.
        BiomeModifications.addSpawn(
                BiomeSelectors.foundInOverworld(),
            MobCategory.CREATURE,
                DENIZEN,
            spawnRates.denizenSpawnWeight,
            spawnRates.denizenMinGroupSize,
            spawnRates.denizenMaxGroupSize
        );
    }
}
