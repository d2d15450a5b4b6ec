package com.example.client.entity;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations of the Denizen NPC, posing the parts of {@link DenizenSkeleton}.
 */
public class DenizenAnimation {

    /** Arms and legs swing in turn, one step each half second. */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.0F).looping()
        .addAnimation("right_arm_base", rotate(0.0F, -30, 0, 0, 0.5F, 30, 0, 0, 1.0F, -30, 0, 0))
        .addAnimation("left_arm_base", rotate(0.0F, 30, 0, 0, 0.5F, -30, 0, 0, 1.0F, 30, 0, 0))
        .addAnimation("right_leg_base", rotate(0.0F, 30, 0, 0, 0.5F, -30, 0, 0, 1.0F, 30, 0, 0))
        .addAnimation("left_leg_base", rotate(0.0F, -30, 0, 0, 0.5F, 30, 0, 0, 1.0F, -30, 0, 0))
        .build();

    /** A rotation channel from groups of four values: seconds, then x, y, z in degrees. */
    private static AnimationChannel rotate(float... frames) {
        Keyframe[] keyframes = new Keyframe[frames.length / 4];
        for (int i = 0; i < keyframes.length; i++) {
            keyframes[i] = new Keyframe(frames[i * 4],
                KeyframeAnimations.degreeVec(frames[i * 4 + 1], frames[i * 4 + 2], frames[i * 4 + 3]),
                AnimationChannel.Interpolations.CATMULLROM);
        }
        return new AnimationChannel(AnimationChannel.Targets.ROTATION, keyframes);
    }
}
