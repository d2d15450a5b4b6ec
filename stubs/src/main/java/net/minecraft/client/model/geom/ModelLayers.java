// Stand-in for Minecraft's ModelLayers: the game's own model layers a stand-in renderer bakes, with their definitions.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    public static final ModelLayerLocation CREEPER = new ModelLayerLocation(Identifier.withDefaultNamespace("creeper"), "main");
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");

    private ModelLayers() {}

    /** Stand-in hook for baking: the game's own layer definitions, as the game builds them. */
    public static Map<ModelLayerLocation, LayerDefinition> standin$definitions() {
        return Map.of(
                CREEPER, CreeperModel.createBodyLayer(new CubeDeformation(0.0F)),
                PLAYER, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.0F), 0.0F), 64, 64));
    }
}
