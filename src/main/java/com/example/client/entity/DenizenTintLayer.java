/*
 * Draws a recoloured copy of a chosen part of the Denizen model on top of the base renderer. The
 * constructor bakes one layer location into a DenizenTintModel and stores a function that reads a
 * colour from the render state. On each submit, the model is posed from the state, the colour is
 * made fully opaque, and the model is queued with the fixed denizen texture in a cutout render
 * type, using the state's light and outline colour.
 */
package com.example.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.ToIntFunction;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Submits a tinted overlay model over the Denizen using the SubmitNodeCollector pipeline.
 * The tint colour comes from the render state and is submitted as ARGB (0xAARRGGBB).
 */
public class DenizenTintLayer extends RenderLayer<DenizenEntityRenderState, DenizenEntityModel> {
    
    /**
     * Every instance samples this same texture. Only the baked part set and the colour getter
     * differ between instances.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "adventurermod", "textures/entity/denizen.png");
    
    /**
     * Baked once in the constructor and reposed on every submit call.
     */
    private final DenizenTintModel model;
    /**
     * Called once per submit with the current state. Only its low 24 bits reach the tint.
     */
    private final ToIntFunction<DenizenEntityRenderState> colorGetter;
    
    public DenizenTintLayer(
        RenderLayerParent<DenizenEntityRenderState, DenizenEntityModel> parentRenderer,
        EntityRendererProvider.Context context,
        ModelLayerLocation layerLocation,
        ToIntFunction<DenizenEntityRenderState> colorGetter
    ) {
        super(parentRenderer);
        // The location must be a registered layer, such as one of the DENIZEN_* tint locations in
        // ModEntityModelLayers.
        this.model = new DenizenTintModel(context.bakeLayer(layerLocation));
        this.colorGetter = colorGetter;
    }
    
    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        DenizenEntityRenderState state,
        float yRot,
        float xRot
    ) {
        // Drive this layer's animation from the render state
        model.setupAnim(state);
        // colorGetter yields 0xRRGGBB
        int packedRgb = this.colorGetter.applyAsInt(state);
        // Convert to ARGB (alpha first): 0xAARRGGBB
        int tintColor = 0xFF000000 | (packedRgb & 0xFFFFFF);
        // Example: a getter returning 0x12345678 is masked to 0x345678 and becomes 0xFF345678, so
        // alpha from the getter is always discarded. NO_OVERLAY keeps the damage flash off this
        // layer, and the null sprite leaves texturing to the render type.
        submitNodeCollector.submitModel(
            this.model,
            state,
            poseStack,
            RenderTypes.entityCutout(TEXTURE),
            lightCoords,
            OverlayTexture.NO_OVERLAY,
            tintColor,
            (TextureAtlasSprite)null,
            state.outlineColor,
            null
        );
    }
}
