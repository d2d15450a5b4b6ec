package com.example.client.particle;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Shared particle render layers for the mod.
 *
 * Custom layers are cached here so every particle reuses the same instance
 * instead of creating a new layer per call.
 */
public final class ModParticleLayers {

    /**
     * Holds constants only. The pipeline is registered and the ember layer built once, when this
     * class is first initialized, for example on the first ember's getLayer call.
     */
    private ModParticleLayers() {}

    /**
     * Custom pipeline: {@code PARTICLE_SNIPPET} sampling + ADDITIVE blend, so
     * overlapping particles add up in brightness.
     */
    public static final RenderPipeline ADDITIVE_PARTICLE_PIPELINE =
            RenderPipelines.register(
                    RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
                            .withLocation("adventurermod/additive_particle")
                            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                            .build());

    /**
     * Single shared ember layer, returned from every ember's getLayer().
     */
    public static final SingleQuadParticle.Layer EMBER_ADDITIVE =
            new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, ADDITIVE_PARTICLE_PIPELINE);
}
