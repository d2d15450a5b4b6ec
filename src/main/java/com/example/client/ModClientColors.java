package com.example.client;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.world.level.block.Blocks;

/**
 * Block colors of the mod: a water cauldron holding an active soup shows its broth color
 * (pushed by the server into {@link SoupCauldronClientState}); any other keeps the water's color.
 */
public final class ModClientColors {

    private ModClientColors() {}

    public static void initialize() {
        ColorProviderRegistry.BLOCK.register((state, level, pos, tintIndex) -> {
            int broth = pos != null ? SoupCauldronClientState.getColor(pos) : -1;
            if (broth != -1) return broth;
            return level != null && pos != null ? BiomeColors.getAverageWaterColor(level, pos) : -1;
        }, Blocks.WATER_CAULDRON);
    }
}
