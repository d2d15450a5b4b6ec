package com.example.client.entity;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations of the Nightstalker Drake, posing the bones of
 * {@link NightstalkerDrakeEntityModel}. Run is applied on top of walk.
 */
public class NightstalkerDrakeAnimation {

    /** Breathing, a slow sway of neck and tail. */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(3.0F).looping()
        .addAnimation("neck_base", rotate(0.0F, 0, 0, 0, 1.5F, -3, 0, 0, 3.0F, 0, 0, 0))
        .addAnimation("tail_base", rotate(0.0F, 0, -5, 0, 1.5F, 0, 5, 0, 3.0F, 0, -5, 0))
        .addAnimation("tail_middle1", rotate(0.0F, 0, -5, 0, 1.5F, 0, 5, 0, 3.0F, 0, -5, 0))
        .build();

    /** Extra lean and stride while running, added to the walk. */
    public static final AnimationDefinition RUN = AnimationDefinition.Builder.withLength(0.8F).looping()
        .addAnimation("neck_base", rotate(0.0F, 10, 0, 0, 0.4F, 10, 0, 0, 0.8F, 10, 0, 0))
        .addAnimation("left_front_leg", rotate(0.0F, 20, 0, 0, 0.4F, -20, 0, 0, 0.8F, 20, 0, 0))
        .addAnimation("right_front_leg", rotate(0.0F, -20, 0, 0, 0.4F, 20, 0, 0, 0.8F, -20, 0, 0))
        .addAnimation("left_back_leg", rotate(0.0F, -20, 0, 0, 0.4F, 20, 0, 0, 0.8F, -20, 0, 0))
        .addAnimation("right_back_leg", rotate(0.0F, 20, 0, 0, 0.4F, -20, 0, 0, 0.8F, 20, 0, 0))
        .build();

    /** Diagonal pairs of legs step together; the tail swings. */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.6F).looping()
        .addAnimation("left_front_leg", rotate(0.0F, 20, 0, 0, 0.8F, -20, 0, 0, 1.6F, 20, 0, 0))
        .addAnimation("right_front_leg", rotate(0.0F, -20, 0, 0, 0.8F, 20, 0, 0, 1.6F, -20, 0, 0))
        .addAnimation("left_back_leg", rotate(0.0F, -20, 0, 0, 0.8F, 20, 0, 0, 1.6F, -20, 0, 0))
        .addAnimation("right_back_leg", rotate(0.0F, 20, 0, 0, 0.8F, -20, 0, 0, 1.6F, 20, 0, 0))
        .addAnimation("tail_base", rotate(0.0F, 0, -8, 0, 0.8F, 0, 8, 0, 1.6F, 0, -8, 0))
        .build();

    /** A lunge with the jaws snapping open and shut. */
    public static final AnimationDefinition ATTACK_MOUTH = AnimationDefinition.Builder.withLength(0.75F)
        .addAnimation("neck_base", rotate(0.0F, 0, 0, 0, 0.2F, -15, 0, 0, 0.4F, 25, 0, 0, 0.75F, 0, 0, 0))
        .addAnimation("lower_mouth", rotate(0.0F, 0, 0, 0, 0.25F, 35, 0, 0, 0.45F, 0, 0, 0))
        .build();

    /** Head lowered, then tossed up to throw the target with the horns. */
    public static final AnimationDefinition ATTACK_HORN = AnimationDefinition.Builder.withLength(1.0F)
        .addAnimation("neck_base", rotate(0.0F, 0, 0, 0, 0.3F, 30, 0, 0, 0.5F, -40, 0, 0, 1.0F, 0, 0, 0))
        .addAnimation("head", rotate(0.0F, 0, 0, 0, 0.3F, 20, 0, 0, 0.5F, -25, 0, 0, 1.0F, 0, 0, 0))
        .build();

    /** Rearing up on the hind legs and crashing down with the front ones. */
    public static final AnimationDefinition SLAM = AnimationDefinition.Builder.withLength(1.2F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.5F, -20, 0, 0, 0.7F, 5, 0, 0, 1.2F, 0, 0, 0))
        .addAnimation("left_front_leg", rotate(0.0F, 0, 0, 0, 0.5F, -40, 0, 0, 0.7F, 0, 0, 0))
        .addAnimation("right_front_leg", rotate(0.0F, 0, 0, 0, 0.5F, -40, 0, 0, 0.7F, 0, 0, 0))
        .build();

    /** The body twists and the tail sweeps round. */
    public static final AnimationDefinition TAIL_WHIP = AnimationDefinition.Builder.withLength(1.0F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.3F, 0, 20, 0, 0.6F, 0, -30, 0, 1.0F, 0, 0, 0))
        .addAnimation("tail_base", rotate(0.0F, 0, 0, 0, 0.3F, 0, -30, 0, 0.6F, 0, 50, 0, 1.0F, 0, 0, 0))
        .addAnimation("tail_middle1", rotate(0.0F, 0, 0, 0, 0.3F, 0, -20, 0, 0.6F, 0, 40, 0, 1.0F, 0, 0, 0))
        .build();

    /** Lying low on guard, tail resting. */
    public static final AnimationDefinition SIT_IDLE = AnimationDefinition.Builder.withLength(2.0F).looping()
        .addAnimation("body", move(0.0F, 0, -12, 0, 2.0F, 0, -12, 0))
        .addAnimation("left_back_leg", rotate(0.0F, -40, 0, 0, 2.0F, -40, 0, 0))
        .addAnimation("right_back_leg", rotate(0.0F, -40, 0, 0, 2.0F, -40, 0, 0))
        .addAnimation("left_front_leg", rotate(0.0F, -60, 0, 0, 2.0F, -60, 0, 0))
        .addAnimation("right_front_leg", rotate(0.0F, -60, 0, 0, 2.0F, -60, 0, 0))
        .addAnimation("neck_base", rotate(0.0F, 0, 0, 0, 1.0F, -3, 0, 0, 2.0F, 0, 0, 0))
        .build();

    /** Neck raised, jaws wide, false wings spread. */
    public static final AnimationDefinition ROAR = AnimationDefinition.Builder.withLength(2.0F)
        .addAnimation("neck_base", rotate(0.0F, 0, 0, 0, 0.4F, -30, 0, 0, 1.6F, -30, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("head", rotate(0.0F, 0, 0, 0, 0.4F, -20, 0, 0, 1.6F, -20, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("lower_mouth", rotate(0.0F, 0, 0, 0, 0.4F, 40, 0, 0, 1.6F, 40, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("upper_mouth", rotate(0.0F, 0, 0, 0, 0.4F, -15, 0, 0, 1.6F, -15, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("false_wing_bone_base_right", rotate(0.0F, 0, 0, 0, 0.4F, 0, 0, 20, 1.6F, 0, 0, 20, 2.0F, 0, 0, 0))
        .addAnimation("false_wing_bone_base_left", rotate(0.0F, 0, 0, 0, 0.4F, 0, 0, -20, 1.6F, 0, 0, -20, 2.0F, 0, 0, 0))
        .build();

    /** A rotation channel from groups of four values: seconds, then x, y, z in degrees. */
    private static AnimationChannel rotate(float... frames) {
        return channel(true, frames);
    }

    /** A position channel from groups of four values: seconds, then x, y, z in pixels. */
    private static AnimationChannel move(float... frames) {
        return channel(false, frames);
    }

    private static AnimationChannel channel(boolean rotation, float[] frames) {
        Keyframe[] keyframes = new Keyframe[frames.length / 4];
        for (int i = 0; i < keyframes.length; i++) {
            float x = frames[i * 4 + 1], y = frames[i * 4 + 2], z = frames[i * 4 + 3];
            keyframes[i] = new Keyframe(frames[i * 4],
                rotation ? KeyframeAnimations.degreeVec(x, y, z) : KeyframeAnimations.posVec(x, y, z),
                AnimationChannel.Interpolations.LINEAR);
        }
        return new AnimationChannel(rotation ? AnimationChannel.Targets.ROTATION : AnimationChannel.Targets.POSITION, keyframes);
    }
}
