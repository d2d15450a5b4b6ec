/*
 * Holds a Denizen's data for one rendered frame: its walk animation state and the five overlay
 * tint colours that DenizenEntityRenderer copies in.
 */
package com.example.client.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.AnimationState;

public class DenizenEntityRenderState extends LivingEntityRenderState {
    public final AnimationState walkAnimationState = new AnimationState();

    // Tint colours of the overlays, 0xRRGGBB
    public int hairColor;
    public int ponytailBaseColor;
    public int eyesColor;
    public int torsoColor;
    public int hipsColor;
}
