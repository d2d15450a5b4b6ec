// Stand-in for Minecraft's PlacedFeature: a configured feature, decoded from data at server start (its placement is not read: no terrain is generated here).
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
}
