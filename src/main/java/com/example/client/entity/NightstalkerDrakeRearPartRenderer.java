package com.example.client.entity;

import com.example.entity.NightstalkerDrakeRearPart;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Renderer of the Drake's rear body part. It draws nothing of its own: the Drake's model
 * already draws the whole body, rear included.
 */
public class NightstalkerDrakeRearPartRenderer extends EntityRenderer<NightstalkerDrakeRearPart, EntityRenderState> {

    public NightstalkerDrakeRearPartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
