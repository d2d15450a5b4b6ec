// Stand-in for Minecraft's RenderTypes: the entity render types the mod asks for, one per texture.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();

    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, id -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", id, null).createRenderSetup()));
    }
}
