// Stand-in for Fabric API's BiomeModifications: records spawn and feature additions (the server start reads the placed features named); nothing generates worlds here.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    private static final List<Spawn> SPAWNS = new ArrayList<>();
    private static final List<Feature> FEATURES = new ArrayList<>();

    private BiomeModifications() {}

    public static synchronized void addSpawn(Predicate<BiomeSelectionContext> selector, MobCategory spawnGroup,
            EntityType<?> entityType, int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new Spawn(selector, spawnGroup, entityType, weight, minGroupSize, maxGroupSize));
    }

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeatureKey) {
        FEATURES.add(new Feature(selector, step, placedFeatureKey));
    }

    /** Stand-in hook for the server start: the placed features named so far, to be read from data. */
    public static synchronized List<ResourceKey<PlacedFeature>> standin$placedFeatures() {
        return FEATURES.stream().map(Feature::placedFeatureKey).toList();
    }

    private record Spawn(Predicate<BiomeSelectionContext> selector, MobCategory spawnGroup, EntityType<?> entityType,
            int weight, int minGroupSize, int maxGroupSize) {
    }

    private record Feature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeatureKey) {
    }
}
