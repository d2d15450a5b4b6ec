// Stand-in for Minecraft's Keyframe: a target value at a time (seconds) and how to reach it.
package net.minecraft.client.animation;

import org.joml.Vector3fc;

public record Keyframe(float timestamp, Vector3fc target, AnimationChannel.Interpolation interpolation) {
}
