// Stand-in for Fabric API's ParticleRendererRegistry: the particle group that extracts particles of a custom render type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

public final class ParticleRendererRegistry {
    private static final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> GROUPS = new HashMap<>();

    private ParticleRendererRegistry() {}

    public static synchronized void register(ParticleRenderType renderType, Function<ParticleEngine, ParticleGroup<?>> groupFactory) {
        if (GROUPS.containsKey(renderType)) {
            throw new IllegalArgumentException("Particle render type " + renderType + " already has a group");
        }
        GROUPS.put(renderType, groupFactory);
    }

    /** Stand-in hook for the particle engine: the group factory of a render type, or null. */
    public static synchronized Function<ParticleEngine, ParticleGroup<?>> standin$groupFactory(ParticleRenderType renderType) {
        return GROUPS.get(renderType);
    }
}
