/*
 * Registers the chest feature in the game's feature registry under the adventurermod namespace and
 * attaches two placed features to the overworld biomes. Registration runs in the static
 * initializer of CHALLENGER_CHEST, so calling initialize loads the class first and its log line
 * reports whether that succeeded. The placed-feature keys are looked up by identifier, so they
 * must match placed features known to the game under those names.
 */
package com.example.worldgen;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;

public class ModFeatures {
    public static final Feature<ChallengerChestConfiguration> CHALLENGER_CHEST =
            register("challenger_chest", new ChallengerChestFeature(ChallengerChestConfiguration.CODEC));

    /**
     * Returns the same instance it registers, so the result can be stored directly in a typed
     * constant.
     */
    private static <F extends Feature<?>> F register(String name, F feature) {
        ResourceKey<Feature<?>> key = ResourceKey.create(Registries.FEATURE,
                Identifier.fromNamespaceAndPath("adventurermod", name));
        return Registry.register(BuiltInRegistries.FEATURE, key, feature);
    }

    public static void initialize() {
        System.out.println("[adventurermod] feature registered: "
                + BuiltInRegistries.FEATURE.containsKey(
                        Identifier.fromNamespaceAndPath("adventurermod", "challenger_chest")));

        // Both additions use the same selector, so each overworld biome gets both the cave and the
        // surface variant, each in its own decoration step.
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                GenerationStep.Decoration.UNDERGROUND_DECORATION,
                ResourceKey.create(Registries.PLACED_FEATURE,
                        Identifier.fromNamespaceAndPath("adventurermod", "challenger_chest_cave"))
        );
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                GenerationStep.Decoration.SURFACE_STRUCTURES,
                ResourceKey.create(Registries.PLACED_FEATURE,
                        Identifier.fromNamespaceAndPath("adventurermod", "challenger_chest_surface"))
        );
    }
}
