// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer from a context.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is built with: model layers to bake and the item model resolver. */
    class Context {
        private final ItemModelResolver itemModelResolver;
        private final Map<ModelLayerLocation, ModelPart> baked = new LinkedHashMap<>();

        public Context(ItemModelResolver itemModelResolver) {
            this.itemModelResolver = itemModelResolver;
        }

        /** Bakes a new ModelPart tree of the layer registered (by the game or with Fabric) under this location. */
        public ModelPart bakeLayer(ModelLayerLocation location) {
            ModelLayerRegistry.TexturedLayerDefinitionProvider provider = ModelLayerRegistry.standin$layers().get(location);
            LayerDefinition definition = provider != null ? provider.createLayerDefinition()
                    : ModelLayers.standin$definitions().get(location);
            if (definition == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            ModelPart root = definition.standin$bakeRoot();
            baked.put(location, root);
            return root;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        /** Stand-in hook for tests: the last root baked for each layer. */
        public Map<ModelLayerLocation, ModelPart> standin$baked() {
            return baked;
        }
    }
}
