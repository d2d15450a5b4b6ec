// Stand-in for Fabric API's EntityRendererRegistry: the renderer factory for each entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static synchronized <E extends Entity> void register(EntityType<? extends E> entityType,
            EntityRendererProvider<E> provider) {
        PROVIDERS.put(entityType, provider);
    }

    /** Stand-in hook for the client: the registered factories, to build each renderer once. */
    public static synchronized Map<EntityType<?>, EntityRendererProvider<?>> standin$providers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PROVIDERS));
    }
}
