// Stand-in for Minecraft's RenderSetup: a pipeline and named textures, built step by step; nothing is bound.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class RenderSetup {
    private final RenderPipeline pipeline;
    private final Map<String, Identifier> textures;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures) {
        this.pipeline = pipeline;
        this.textures = textures;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** Names a texture for a sampler; the sampler supplier is not called (no GPU). */
        public Builder withTexture(String samplerName, Identifier texture, Supplier<GpuSampler> sampler) {
            textures.put(samplerName, texture);
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, Map.copyOf(textures));
        }
    }
}
