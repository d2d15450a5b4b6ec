package com.example.client.entity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Custom {@link RenderType}s used by mod-specific entity effects.
 * <p>
 * Currently exposes {@link #entityDecal(Identifier)} which is a thin wrapper around the
 * vanilla {@code ARMOR_DECAL_CUTOUT_NO_CULL} pipeline with clamped-to-edge, nearest-filtered
 * sampling.
 */
public final class ModRenderTypes {
    /**
     * Static helpers only; never instantiated.
     */
    private ModRenderTypes() {}

    /**
     * A concurrent map, so lookups from different threads can share the cache without extra
     * locking.
     */
    private static final Map<Identifier, RenderType> ENTITY_DECAL_CACHE = new ConcurrentHashMap<>();

    /**
     * Returns a decal {@link RenderType} for the given texture, sampled clamped to edge
     * with nearest filtering. Cached per texture id.
     */
    public static RenderType entityDecal(Identifier texture) {
        // The render type is built at most once per texture id, and later calls return that same
        // instance.
        return ENTITY_DECAL_CACHE.computeIfAbsent(texture, ModRenderTypes::buildEntityDecal);
    }

    private static RenderType buildEntityDecal(Identifier texture) {
        RenderSetup setup = RenderSetup.builder(RenderPipelines.ARMOR_DECAL_CUTOUT_NO_CULL)
            .withTexture("Sampler0", texture, () -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST))
            .createRenderSetup();
        // Every cached type shares this name; the textures differ only through their RenderSetup.
        return RenderType.create("denizen_tint_decal", setup);
    }
}
