/*
 * Names every model layer the mod bakes and registers a mesh factory for each with Fabric's
 * ModelLayerRegistry. All locations share the adventurermod namespace and the "main" layer name,
 * differing only by path. The five Denizen tint layers reuse one DenizenTintModel builder, each
 * with a different set of part names, so a tint layer baked from each draws its own region.
 * registerModelLayers has to run before any renderer bakes these locations.
 */
package com.example.client.entity;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.Identifier;

public class ModEntityModelLayers {
    public static final ModelLayerLocation MINOTAUR = createMain("minotaur");

    public static final ModelLayerLocation STARVY = createMain("starvy");
    public static final ModelLayerLocation STARVY_SHIRT = createMain("starvy_shirt");
    public static final ModelLayerLocation NIGHTSTALKER_DRAKE = createMain("nightstalker_drake");

    public static final ModelLayerLocation DENIZEN = createMain("denizen");
    public static final ModelLayerLocation DENIZEN_HAIR = createMain("denizen_hair");
    public static final ModelLayerLocation DENIZEN_PONYTAIL_BASE = createMain("denizen_ponytail_base");
    public static final ModelLayerLocation DENIZEN_EYES = createMain("denizen_eyes");
    public static final ModelLayerLocation DENIZEN_TORSO = createMain("denizen_torso");
    public static final ModelLayerLocation DENIZEN_HIPS = createMain("denizen_hips");


    /**
     * Example: "denizen_eyes" becomes the identifier adventurermod:denizen_eyes with layer name
     * "main".
     */
    private static ModelLayerLocation createMain(String id) {
        return new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("adventurermod", id),
            "main"
        );
    }

    /**
     * Each call passes a factory rather than a built mesh. MINOTAUR, STARVY, STARVY_SHIRT,
     * NIGHTSTALKER_DRAKE and DENIZEN get their models' own createBodyLayer, and the tint layers
     * get lambdas.
     */
    public static void registerModelLayers() {
        ModelLayerRegistry.registerModelLayer(ModEntityModelLayers.MINOTAUR, MinotaurEntityModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ModEntityModelLayers.STARVY, StarvyEntityModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ModEntityModelLayers.STARVY_SHIRT, StarvyShirtModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(ModEntityModelLayers.NIGHTSTALKER_DRAKE, NightstalkerDrakeEntityModel::createBodyLayer);

        ModelLayerRegistry.registerModelLayer(DENIZEN, DenizenEntityModel::createBodyLayer);

        // Tint overlays, each built from the model parts named in its set
        ModelLayerRegistry.registerModelLayer(DENIZEN_HAIR,
            () -> DenizenTintModel.createBodyLayer(Set.of("hair_left", "hair_right", "hair_top", "hair_front", "hair_back", "ponytail")));
        // ponytail_base is kept out of the hair set above, so it is baked as a separate model from
        // the other hair parts.
        ModelLayerRegistry.registerModelLayer(DENIZEN_PONYTAIL_BASE,
            () -> DenizenTintModel.createBodyLayer(Set.of("ponytail_base")));
        ModelLayerRegistry.registerModelLayer(DENIZEN_EYES,
            () -> DenizenTintModel.createBodyLayer(Set.of("eyes")));
        // The torso set also includes the arm bases, and the hips set below includes the leg
        // bases. Each set's names must match parts the skeleton builder creates.
        ModelLayerRegistry.registerModelLayer(DENIZEN_TORSO,
            () -> DenizenTintModel.createBodyLayer(Set.of("torso", "chest_r1", "chest_r2", "left_arm_base", "right_arm_base")));
        ModelLayerRegistry.registerModelLayer(DENIZEN_HIPS,
            () -> DenizenTintModel.createBodyLayer(Set.of("hips", "right_leg_base", "left_leg_base")));

    }
}
