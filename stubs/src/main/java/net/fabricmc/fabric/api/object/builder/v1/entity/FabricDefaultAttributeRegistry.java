// Stand-in for Fabric API's FabricDefaultAttributeRegistry: default attributes per living entity type.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public final class FabricDefaultAttributeRegistry {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private FabricDefaultAttributeRegistry() {}

    public static synchronized void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
        SUPPLIERS.put(type, builder.build());
    }

    /** Stand-in hook for building a living entity: the attributes registered for its type, or null. */
    public static synchronized AttributeSupplier standin$get(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }
}
