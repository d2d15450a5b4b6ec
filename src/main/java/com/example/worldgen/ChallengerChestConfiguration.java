/*
 * Holds the one setting of the chest feature, how far above and below the origin it may search,
 * and the codec that decodes it from configuration data.
 */
package com.example.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ChallengerChestConfiguration(int searchRange) implements FeatureConfiguration {

    /**
     * Values outside 0 to 64 fail to decode, and an absent field gives 10.
     */
    public static final Codec<ChallengerChestConfiguration> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.intRange(0, 64)
                            .optionalFieldOf("search_range", 10)
                            .forGetter(ChallengerChestConfiguration::searchRange)
            ).apply(instance, ChallengerChestConfiguration::new));
}
