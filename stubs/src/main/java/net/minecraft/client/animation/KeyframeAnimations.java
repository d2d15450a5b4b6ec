// Stand-in for Minecraft's KeyframeAnimations: builds keyframe values in the units the targets add.
package net.minecraft.client.animation;

import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {}

    /** A position in model units; y points down in the model, so it is flipped. */
    public static Vector3f posVec(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    /** A rotation given in degrees, kept in radians. */
    public static Vector3f degreeVec(float xDegrees, float yDegrees, float zDegrees) {
        return new Vector3f(xDegrees * ((float) Math.PI / 180.0F), yDegrees * ((float) Math.PI / 180.0F),
                zDegrees * ((float) Math.PI / 180.0F));
    }
}
