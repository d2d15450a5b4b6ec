/*
 * Holds the per-frame data the drake renderer extracts for its model: nine animation states plus
 * rider and saddle flags.
 */
package com.example.client.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.AnimationState;

public class NightstalkerDrakeEntityRenderState extends LivingEntityRenderState {
    /**
     * These are final, so the renderer fills them with copyFrom each frame instead of assigning
     * new objects.
     */
    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState runAnimationState = new AnimationState();
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState attackMouthAnimationState = new AnimationState();
    public final AnimationState attackHornAnimationState = new AnimationState();
    public final AnimationState slamAnimationState = new AnimationState();
    public final AnimationState tailWhipAnimationState = new AnimationState();
    public final AnimationState sitIdleAnimationState = new AnimationState();
    public final AnimationState roarAnimationState = new AnimationState();

    /**
     * Both flags stay false until extractRenderState sets them from the entity.
     */
    public boolean isRidden = false;
    public boolean hasSaddle = false;
}
