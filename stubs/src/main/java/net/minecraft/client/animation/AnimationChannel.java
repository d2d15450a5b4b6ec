// Stand-in for Minecraft's AnimationChannel: what a bone's keyframes change (rotation, position or scale) and how they are interpolated.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public record AnimationChannel(Target target, Keyframe... keyframes) {

    /** Adds an interpolated value to a part's pose. */
    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    /** Computes the value between keyframes a and b at alpha (0..1), scaled. */
    public interface Interpolation {
        Vector3f apply(Vector3f dest, float alpha, Keyframe[] keyframes, int a, int b, float scale);
    }

    public static class Targets {
        public static final Target POSITION = (part, v) -> {
            part.x += v.x();
            part.y += v.y();
            part.z += v.z();
        };
        public static final Target ROTATION = (part, v) -> {
            part.xRot += v.x();
            part.yRot += v.y();
            part.zRot += v.z();
        };
        public static final Target SCALE = (part, v) -> {
            part.xScale += v.x();
            part.yScale += v.y();
            part.zScale += v.z();
        };
    }

    public static class Interpolations {
        public static final Interpolation LINEAR = (dest, alpha, keyframes, a, b, scale) -> {
            Vector3fc from = keyframes[a].target();
            Vector3fc to = keyframes[b].target();
            return from.lerp(to, alpha, dest).mul(scale);
        };

        /** Catmull-Rom spline through the keyframe before a, a, b and the one after b. */
        public static final Interpolation CATMULLROM = (dest, alpha, keyframes, a, b, scale) -> {
            Vector3fc p0 = keyframes[Math.max(0, a - 1)].target();
            Vector3fc p1 = keyframes[a].target();
            Vector3fc p2 = keyframes[b].target();
            Vector3fc p3 = keyframes[Math.min(keyframes.length - 1, b + 1)].target();
            dest.set(
                    catmullrom(alpha, p0.x(), p1.x(), p2.x(), p3.x()) * scale,
                    catmullrom(alpha, p0.y(), p1.y(), p2.y(), p3.y()) * scale,
                    catmullrom(alpha, p0.z(), p1.z(), p2.z(), p3.z()) * scale);
            return dest;
        };

        private static float catmullrom(float t, float p0, float p1, float p2, float p3) {
            return 0.5F * (2.0F * p1 + (p2 - p0) * t
                    + (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3) * t * t
                    + (3.0F * p1 - p0 - 3.0F * p2 + p3) * t * t * t);
        }
    }
}
