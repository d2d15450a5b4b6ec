// Stand-in for Fabric API's ModelLayerRegistry: the layer definition supplier for each model layer.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {}

    public static synchronized void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        if (LAYERS.containsKey(location)) {
            throw new IllegalArgumentException("Model layer " + location + " is already registered");
        }
        LAYERS.put(location, provider);
    }

    /** Stand-in hook for baking the model layers: the registered suppliers. */
    public static synchronized Map<ModelLayerLocation, TexturedLayerDefinitionProvider> standin$layers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(LAYERS));
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }
}
