// Stand-in for Minecraft's built-in render pipelines: named constants and a register call; no shaders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline ARMOR_DECAL_CUTOUT_NO_CULL =
            RenderPipeline.builder().withLocation("pipeline/armor_decal_cutout_no_cull").build();
    public static final RenderPipeline ENTITY_CUTOUT =
            RenderPipeline.builder().withLocation("pipeline/entity_cutout").build();
    public static final RenderPipeline GUI_TEXTURED =
            RenderPipeline.builder().withLocation("pipeline/gui_textured").build();
    public static final RenderPipeline LIGHTNING =
            RenderPipeline.builder().withLocation("pipeline/lightning").build();

    private RenderPipelines() {}

    /** Registers a pipeline and returns it. */
    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }
}
