// Stand-in for Minecraft's BiomeColors: the biome water colour; the stand-in has one neutral biome.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public final class BiomeColors {
    /** The game's default water colour. */
    private static final int WATER_COLOR = 0x3F76E4;

    private BiomeColors() {}

    public static int getAverageWaterColor(BlockAndTintGetter level, BlockPos pos) {
        return WATER_COLOR;
    }
}
