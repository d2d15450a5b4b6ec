/*
 * Renders the Starvy mob with its base texture and adds a second pass that draws a shirt model
 * over it. Each frame, createRenderState supplies the state object, extractRenderState copies the
 * tame flag into it, and then the body and the shirt layer are both submitted from that same
 * state.
 */
package com.example.client.entity;

import com.example.entity.StarvyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public class StarvyEntityRenderer extends MobRenderer<StarvyEntity, StarvyEntityRenderer.StarvyRenderState, StarvyEntityModel> {
    static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/starvy.png");
    static final Identifier SHIRT_TEXTURE = Identifier.fromNamespaceAndPath("adventurermod", "textures/entity/starvy_shirt.png");

    public StarvyEntityRenderer(EntityRendererProvider.Context context) {
        // The body model is baked from the STARVY layer definition, and 0.3 is the radius of the
        // shadow that MobRenderer casts.
        super(context, new StarvyEntityModel(context.bakeLayer(ModEntityModelLayers.STARVY)), 0.3f);
        // Because this layer is registered on the parent renderer, the shirt is submitted in the
        // same pass as the body, using the same pose and render state.
        this.addLayer(new ShirtLayer(this, context));
    }

    @Override
    public StarvyRenderState createRenderState() {
        return new StarvyRenderState();
    }

    @Override
    public void extractRenderState(StarvyEntity entity, StarvyRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Rendering reads only the state and never the entity, so the tame flag has to be copied
        // here on every frame to be available to it.
        state.tame = entity.isTame();
    }

    @Override
    public Identifier getTextureLocation(StarvyRenderState state) {
        // The base texture is the same for every state, whether the Starvy is tame or wild.
        return TEXTURE;
    }

    public static class StarvyRenderState extends LivingEntityRenderState {
        /**
         * This is filled in by extractRenderState.
         */
        public boolean tame;
    }

    /** Draws the shirt model over the Starvy's body. */
    private static class ShirtLayer extends RenderLayer<StarvyRenderState, StarvyEntityModel> {
        private final StarvyShirtModel model;

        ShirtLayer(RenderLayerParent<StarvyRenderState, StarvyEntityModel> parentRenderer, EntityRendererProvider.Context context) {
            super(parentRenderer);
            this.model = new StarvyShirtModel(context.bakeLayer(ModEntityModelLayers.STARVY_SHIRT));
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
                           StarvyRenderState state, float yRot, float xRot) {
            // The tint of -1 (all bits set) leaves the shirt texture uncoloured, and NO_OVERLAY
            // skips the hurt flash. Passing the state's outlineColor makes a glowing outline
            // include the shirt.
            submitNodeCollector.submitModel(this.model, state, poseStack, RenderTypes.entityCutout(SHIRT_TEXTURE),
                lightCoords, OverlayTexture.NO_OVERLAY, -1, (TextureAtlasSprite)null, state.outlineColor, null);
        }
    }
}
