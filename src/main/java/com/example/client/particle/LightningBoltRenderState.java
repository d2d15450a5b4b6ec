/*
 * Holds one frame's extracted bolts and draws each as custom geometry through the lightning
 * pipeline. Every segment becomes three concentric five-sided tubes drawn core first, then mid,
 * then outer, with radius growing and alpha shrinking so the outer passes read as a glow. Vertices
 * carry only position and color, and segment endpoints are already camera-relative, so an identity
 * pose is used.
 */
package com.example.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Lightning bolts extracted for one frame.
 *
 * Each bolt is submitted as custom geometry: three nested tube passes
 * (white core / cyan mid / blue outer) built from per-vertex colored triangles.
 */
public record LightningBoltRenderState(List<LightningBoltRenderState.BoltInstance> bolts) implements ParticleGroupRenderState {

    /**
     * Segments are pairs of camera-relative endpoints; tubeScale multiplies every pass radius.
     */
    public record BoltInstance(List<Vec3[]> segments, float tubeScale) {}

    private static final RenderType LIGHTNING_TUBE = RenderType.create(
            "adventurermod:lightning_bolt_tube",
            RenderSetup.builder(RenderPipelines.LIGHTNING)
                    .createRenderSetup());

    private static final float[] CORE_RGB  = {0.95f, 0.98f, 1.00f};
    private static final float[] MID_RGB   = {0.70f, 0.90f, 1.00f};
    private static final float[] OUTER_RGB = {0.43f, 0.72f, 1.00f};

    /**
     * Used as tube radius, not diameter; with tubeScale 2 the core radius is 0.1 and the outer
     * 0.44.
     */
    private static final float CORE_WIDTH_BASE  = 0.05f;
    private static final float MID_WIDTH_BASE   = 0.11f;
    private static final float OUTER_WIDTH_BASE = 0.22f;

    private static final float CORE_ALPHA  = 1.00f;
    private static final float MID_ALPHA   = 0.35f;
    private static final float OUTER_ALPHA = 0.16f;

    /**
     * Five sides make a pentagonal prism: 10 triangles per segment per pass, 30 per segment for
     * all three passes.
     */
    private static final int TUBE_SIDES = 5;

    @Override
    public void submit(SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        // Identity because BoltInstance coordinates already include the camera offset.
        PoseStack identity = new PoseStack();
        for (BoltInstance bolt : bolts) {
            collector.submitCustomGeometry(identity, LIGHTNING_TUBE,
                    (pose, buffer) -> drawBolt(buffer, bolt));
        }
    }

    private static void drawBolt(VertexConsumer buffer, BoltInstance bolt) {
        drawPass(buffer, bolt.segments(), CORE_WIDTH_BASE * bolt.tubeScale(),  CORE_RGB,  CORE_ALPHA);
        drawPass(buffer, bolt.segments(), MID_WIDTH_BASE  * bolt.tubeScale(),  MID_RGB,   MID_ALPHA);
        drawPass(buffer, bolt.segments(), OUTER_WIDTH_BASE * bolt.tubeScale(), OUTER_RGB, OUTER_ALPHA);
    }

    private static void drawPass(VertexConsumer buffer, List<Vec3[]> segments, float width,
                                 float[] rgb, float alpha) {
        for (Vec3[] seg : segments) {
            renderTube(buffer, seg[0], seg[1], width, rgb, alpha);
        }
    }

    private static void renderTube(VertexConsumer buffer, Vec3 from, Vec3 to,
                                   float width, float[] rgb, float alpha) {
        Vec3 axis = to.subtract(from);
        double length = axis.length();
        // Skips degenerate segments, where normalizing the axis would divide by nearly zero.
        if (length < 0.0001) return;
        axis = axis.scale(1.0 / length);

        // Pick a helper vector not parallel to the axis to build the tube's cross-section basis.
        Vec3 seed = Math.abs(axis.y) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // perpA and perpB with the axis form an orthonormal basis for the ring around the segment.
        Vec3 perpA = axis.cross(seed).normalize();
        Vec3 perpB = axis.cross(perpA).normalize();

        for (int i = 0; i < TUBE_SIDES; i++) {
            // Consecutive corners 72 degrees apart; i+1 reaching TUBE_SIDES wraps back to angle 0,
            // closing the ring.
            double angle1 = (Math.PI * 2) * i / TUBE_SIDES;
            double angle2 = (Math.PI * 2) * (i + 1) / TUBE_SIDES;

            Vec3 ring1 = perpA.scale(Math.cos(angle1) * width).add(perpB.scale(Math.sin(angle1) * width));
            Vec3 ring2 = perpA.scale(Math.cos(angle2) * width).add(perpB.scale(Math.sin(angle2) * width));

            Vec3 a = from.add(ring1);
            Vec3 b = from.add(ring2);
            Vec3 c = to.add(ring1);
            Vec3 d = to.add(ring2);

            // Two triangles fill the side quad between the rings at each end; the tube has no end
            // caps.
            emitTri(buffer, a, b, c, rgb, alpha);
            emitTri(buffer, b, d, c, rgb, alpha);
        }
    }

    private static void emitTri(VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c,
                                float[] rgb, float alpha) {
        buffer.addVertex((float) a.x, (float) a.y, (float) a.z).setColor(rgb[0], rgb[1], rgb[2], alpha);
        buffer.addVertex((float) b.x, (float) b.y, (float) b.z).setColor(rgb[0], rgb[1], rgb[2], alpha);
        buffer.addVertex((float) c.x, (float) c.y, (float) c.z).setColor(rgb[0], rgb[1], rgb[2], alpha);
    }
}
