/*
 * Builds and poses the Denizen base mesh. createBodyLayer asks DenizenSkeleton for boxes on all
 * seventeen parts with no inflation. setupAnim runs each frame on the DenizenEntityRenderState
 * that DenizenEntityRenderer fills, clearing old poses before it applies the walk and the head
 * turn.
 */
package com.example.client.entity;

import java.util.Set;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The base model of the Denizen NPC: every part of {@link DenizenSkeleton}, uninflated, in the
 * texture's own colours. The tint overlays of {@link DenizenTintLayer} are drawn over it.
 */
public class DenizenEntityModel extends EntityModel<DenizenEntityRenderState> {
    /**
     * These names must match the part names in DenizenSkeleton, because a part left out here gets
     * no box in the base layer.
     */
    private static final Set<String> ALL_PARTS = Set.of(
        "head", "hair_left", "hair_right", "hair_top", "hair_front", "hair_back", "ponytail", "ponytail_base", "eyes",
        "torso", "chest_r1", "chest_r2", "left_arm_base", "right_arm_base", "hips", "right_leg_base", "left_leg_base");

    private final ModelPart head;
    private final KeyframeAnimation walk;

    public DenizenEntityModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        // Baking finds the animated arm and leg parts under this root by name.
        this.walk = DenizenAnimation.WALK.bake(root);
    }

    public static LayerDefinition createBodyLayer() {
        return DenizenSkeleton.createBodyLayer(ALL_PARTS, 0.0f, 0.0f);
    }

    @Override
    public void setupAnim(DenizenEntityRenderState state) {
        super.setupAnim(state);
        // Each part goes back to its rest pose first, so a walk pose from an earlier frame does
        // not stay once the walk stops.
        root().getAllParts().forEach(ModelPart::resetPose);
        if (state.walkAnimationState.isStarted()) this.walk.apply(state.walkAnimationState, state.ageInTicks);
        // Converts degrees to radians, so a pitch of 30 becomes about 0.524.
        head.xRot = state.xRot * 0.017453292f;
        head.yRot = state.yRot * 0.017453292f;
    }
}
