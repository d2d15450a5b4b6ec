/*
 * Renders the Denizen NPC as a mob. The base model draws the one texture, and then five
 * DenizenTintLayer overlays each draw their own baked layer, tinted by one colour field.
 * extractRenderState copies the walk state and the colours from the entity into the render state
 * each frame. After that, the model and the layers read only that state.
 */
package com.example.client.entity;

import com.example.entity.DenizenEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class DenizenEntityRenderer extends MobRenderer<DenizenEntity, DenizenEntityRenderState, DenizenEntityModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/denizen.png");

    public DenizenEntityRenderer(EntityRendererProvider.Context context) {
        // The 0.5 passed to MobRenderer is the shadow radius.
        super(context, new DenizenEntityModel(context.bakeLayer(ModEntityModelLayers.DENIZEN)), 0.5f);
        // Each overlay tints its parts with one of the Denizen's rolled colours
        this.addLayer(new DenizenTintLayer(this, context, ModEntityModelLayers.DENIZEN_HAIR, state -> state.hairColor));
        this.addLayer(new DenizenTintLayer(this, context, ModEntityModelLayers.DENIZEN_PONYTAIL_BASE, state -> state.ponytailBaseColor));
        this.addLayer(new DenizenTintLayer(this, context, ModEntityModelLayers.DENIZEN_EYES, state -> state.eyesColor));
        this.addLayer(new DenizenTintLayer(this, context, ModEntityModelLayers.DENIZEN_TORSO, state -> state.torsoColor));
        this.addLayer(new DenizenTintLayer(this, context, ModEntityModelLayers.DENIZEN_HIPS, state -> state.hipsColor));
    }

    @Override
    public DenizenEntityRenderState createRenderState() {
        return new DenizenEntityRenderState();
    }

    @Override
    public void extractRenderState(DenizenEntity entity, DenizenEntityRenderState state, float partialTick) {
        // The super call fills the shared living-entity fields, including the xRot and yRot that
        // DenizenEntityModel.setupAnim uses to turn the head.
        super.extractRenderState(entity, state, partialTick);
        // The walk state goes into the render state's own AnimationState, and the model checks
        // isStarted on it before applying the walk.
        state.walkAnimationState.copyFrom(entity.walkAnimationState);
        // The colours are read from the entity every frame, so a changed colour shows on the next
        // frame without rebuilding the layers.
        state.hairColor = entity.getHairColor();
        state.ponytailBaseColor = entity.getPonytailBaseColor();
        state.eyesColor = entity.getEyesColor();
        state.torsoColor = entity.getTorsoColor();
        state.hipsColor = entity.getHipsColor();
    }

    @Override
    public Identifier getTextureLocation(DenizenEntityRenderState state) {
        // Every Denizen uses this single texture, and Denizens differ only through their tint
        // colours.
        return TEXTURE;
    }
}
