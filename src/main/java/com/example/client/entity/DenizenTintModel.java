package com.example.client.entity;

import java.util.Set;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The tint overlay model for the Denizen NPC, built from a chosen subset of the
 * skeleton's parts. It follows the walk animation and head rotation of the
 * render state so it stays aligned with the base model.
 */
public class DenizenTintModel   extends EntityModel<DenizenEntityRenderState>
{
    /**
     * Inflation amounts passed to DenizenSkeleton.createBodyLayer for the overlay cubes.
     */
    private static final float REAL_INFLATE  = 0.1f;
    private static final float DECAL_INFLATE = 0.01f;

    private final ModelPart head;
    private final KeyframeAnimation walk;
    public DenizenTintModel(ModelPart root) {
        super(root);
    // Every part set this model is baked from must still contain a "head" child, since getChild
    // fails on a missing name.
    this.head = root.getChild("head");
    this.walk = DenizenAnimation.WALK.bake(root);
    }

    /**
     * Builds the tint-overlay layer definition.
     *
     * @param includedParts set of ModelPart names to include in this overlay
     */
    public static LayerDefinition createBodyLayer(Set<String> includedParts) {
        return DenizenSkeleton.createBodyLayer(includedParts, REAL_INFLATE, DECAL_INFLATE);
    }

    @Override
    public void setupAnim(DenizenEntityRenderState state) {
        super.setupAnim(state);
        // Reset first, because the walk keyframes write offsets onto the parts. Without this, the
        // last walk pose would stay once walking stops.
        root().getAllParts().forEach(ModelPart::resetPose);
        if (state.walkAnimationState.isStarted()) this.walk.apply(state.walkAnimationState, state.ageInTicks);
        // 0.017453292 is π/180, converting degrees to radians; for example, 90° becomes about
        // 1.5708.
        head.xRot = state.xRot * 0.017453292f;
        head.yRot = state.yRot * 0.017453292f;
    }
}
