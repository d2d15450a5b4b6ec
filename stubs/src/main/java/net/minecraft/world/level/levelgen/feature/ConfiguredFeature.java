// Stand-in for Minecraft's ConfiguredFeature: a feature with the configuration its codec decoded.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** The feature's own place with this configuration, as world generation calls it; true when something was placed. */
    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        // Unlike the game's, this takes no chunk generator.
        return feature.place(new FeaturePlaceContext<>(level, random, origin, config));
    }
}
