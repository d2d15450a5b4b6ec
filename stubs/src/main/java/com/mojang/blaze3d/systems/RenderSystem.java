// Stand-in for Blaze3D's RenderSystem: only the sampler cache the mod asks for.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {}

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
