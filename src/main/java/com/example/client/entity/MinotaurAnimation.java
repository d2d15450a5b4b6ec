package com.example.client.entity;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations of the Minotaur, posing the bones of {@link MinotaurEntityModel}.
 * Attack and hurt last as long as the entity keeps them running (12 and 10 ticks).
 */
public class MinotaurAnimation {

    /** Slow breathing, arms hanging loose. */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(2.0F).looping()
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 1.0F, 2, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 0, 0, 0, 1.0F, 0, 0, 3, 2.0F, 0, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, 0, 0, 0, 1.0F, 0, 0, -3, 2.0F, 0, 0, 0))
        .build();

    /** Heavy steps, arms swinging against the legs. */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.2F).looping()
        .addAnimation("leg_left", rotate(0.0F, 25, 0, 0, 0.6F, -25, 0, 0, 1.2F, 25, 0, 0))
        .addAnimation("leg_right", rotate(0.0F, -25, 0, 0, 0.6F, 25, 0, 0, 1.2F, -25, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, -20, 0, 0, 0.6F, 20, 0, 0, 1.2F, -20, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 20, 0, 0, 0.6F, -20, 0, 0, 1.2F, 20, 0, 0))
        .addAnimation("body", rotate(0.0F, 0, 3, 0, 0.6F, 0, -3, 0, 1.2F, 0, 3, 0))
        .build();

    /** The charge: leaning forward, long strides. */
    public static final AnimationDefinition RUN = AnimationDefinition.Builder.withLength(0.6F).looping()
        .addAnimation("body", rotate(0.0F, 12, 0, 0, 0.3F, 12, 0, 0, 0.6F, 12, 0, 0))
        .addAnimation("leg_left", rotate(0.0F, 45, 0, 0, 0.3F, -45, 0, 0, 0.6F, 45, 0, 0))
        .addAnimation("leg_right", rotate(0.0F, -45, 0, 0, 0.3F, 45, 0, 0, 0.6F, -45, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, -40, 0, 0, 0.3F, 40, 0, 0, 0.6F, -40, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 40, 0, 0, 0.3F, -40, 0, 0, 0.6F, 40, 0, 0))
        .build();

    /** Head thrown back, arms spread wide. */
    public static final AnimationDefinition ROAR = AnimationDefinition.Builder.withLength(2.0F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.4F, -10, 0, 0, 1.6F, -10, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("head", rotate(0.0F, 0, 0, 0, 0.4F, -35, 0, 0, 1.6F, -35, 0, 0, 2.0F, 0, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 0, 0, 0, 0.4F, 0, 0, 40, 1.6F, 0, 0, 40, 2.0F, 0, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, 0, 0, 0, 0.4F, 0, 0, -40, 1.6F, 0, 0, -40, 2.0F, 0, 0, 0))
        .build();

    /** A swing of the right arm from overhead. */
    public static final AnimationDefinition ATTACK = AnimationDefinition.Builder.withLength(0.6F)
        .addAnimation("arm_right", rotate(0.0F, 0, 0, 0, 0.25F, -120, 0, 0, 0.4F, 20, 0, 0, 0.6F, 0, 0, 0))
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.25F, 0, -15, 0, 0.4F, 0, 15, 0, 0.6F, 0, 0, 0))
        .build();

    /** A flinch backwards. */
    public static final AnimationDefinition HURT = AnimationDefinition.Builder.withLength(0.5F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.1F, -10, 0, 0, 0.5F, 0, 0, 0))
        .addAnimation("head", rotate(0.0F, 0, 0, 0, 0.1F, -15, 0, 0, 0.5F, 0, 0, 0))
        .build();

    /** Both fists raised overhead and brought down on the ground. */
    public static final AnimationDefinition SLAM = AnimationDefinition.Builder.withLength(1.5F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.6F, -15, 0, 0, 0.8F, 25, 0, 0, 1.5F, 0, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 0, 0, 0, 0.6F, -160, 0, 0, 0.8F, -20, 0, 0, 1.5F, 0, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, 0, 0, 0, 0.6F, -160, 0, 0, 0.8F, -20, 0, 0, 1.5F, 0, 0, 0))
        .build();

    /** Both arms scoop low and heave upwards. */
    public static final AnimationDefinition THROW_UP = AnimationDefinition.Builder.withLength(1.5F)
        .addAnimation("body", rotate(0.0F, 0, 0, 0, 0.4F, 20, 0, 0, 0.7F, -15, 0, 0, 1.5F, 0, 0, 0))
        .addAnimation("arm_right", rotate(0.0F, 0, 0, 0, 0.4F, 30, 0, 0, 0.7F, -170, 0, 0, 1.5F, 0, 0, 0))
        .addAnimation("arm_left", rotate(0.0F, 0, 0, 0, 0.4F, 30, 0, 0, 0.7F, -170, 0, 0, 1.5F, 0, 0, 0))
        .build();

    /** A rotation channel from groups of four values: seconds, then x, y, z in degrees. */
    private static AnimationChannel rotate(float... frames) {
        Keyframe[] keyframes = new Keyframe[frames.length / 4];
        for (int i = 0; i < keyframes.length; i++) {
            keyframes[i] = new Keyframe(frames[i * 4],
                KeyframeAnimations.degreeVec(frames[i * 4 + 1], frames[i * 4 + 2], frames[i * 4 + 3]),
                AnimationChannel.Interpolations.LINEAR);
        }
        return new AnimationChannel(AnimationChannel.Targets.ROTATION, keyframes);
    }
}
