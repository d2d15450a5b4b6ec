// Stand-in for Minecraft's Feature: something world generation places, with its configuration codec; placed here only by /place feature.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> configurationCodec) {
        this.configurationCodec = configurationCodec;
    }

    public Codec<FC> configurationCodec() {
        return configurationCodec;
    }

    /** Places the feature; true when something was placed. */
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
