/*
 * Builds a jagged, branching lightning arc as a list of line segments each frame and hands them to
 * LightningBoltRenderState for drawing. The particle never moves; its destination is treated as an
 * offset from its own position, because the bolt is generated from the origin and then shifted by
 * the interpolated particle position minus the camera position. Group collects one BoltInstance
 * per live particle into a single render state per frame, and Provider builds particles from the
 * options' destination, tube scale and lifetime.
 */
package com.example.client.particle;

import com.example.spells.LightningBoltParticleOptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side chain-lightning arc.
 *
 * Extracts a jagged, branchy, camera-relative segment list per lightning particle
 * and leaves the actual rendering to {@link LightningBoltRenderState}.
 */
public class LightningBoltParticle extends Particle {

    /**
     * Returned from getGroup so that all bolts share one group and are extracted together by
     * Group.
     */
    public static final ParticleRenderType GROUP_TYPE =
            new ParticleRenderType("adventurermod:lightning_bolt_tube", "LB");

    /**
     * Shape tuning for buildBolt: base jitter is scaled by tubeScale, branches get 2.2 times the
     * offset at their tip, and recursion stops after three nested branch levels.
     */
    static final float BASE_JITTER = 0.5f;
    static final float BRANCH_JITTER_MULTIPLIER = 2.2f;
    static final float BRANCH_CHANCE = 0.55f;
    static final int MAX_BRANCH_DEPTH = 3;

    private final Vec3 destination;
    private final float tubeScale;

    protected LightningBoltParticle(ClientLevel level, double x, double y, double z,
                                    Vec3 destination, float tubeScale, int lifetimeTicks) {
        super(level, x, y, z);
        this.destination = destination;
        this.tubeScale = tubeScale;
        this.lifetime = lifetimeTicks;
        this.setParticleSpeed(0.0, 0.0, 0.0);
    }

    @Override
    public ParticleRenderType getGroup() {
        return GROUP_TYPE;
    }

    // ---- Extraction (camera-relative segment list, no rendering yet) ----

    LightningBoltRenderState.BoltInstance extractBolt(Camera camera, float partialTick) {
        // The seed depends only on age and lifetime, so every frame drawn at the same age produces
        // the identical shape and the bolt only reshapes when age changes; the draw order of rng
        // calls inside buildBolt must stay fixed for this to hold.
        RandomSource rng = RandomSource.create((long) (this.age + this.lifetime) * 3456798L);

        List<Vec3[]> segments = new ArrayList<>();
        buildBolt(rng, Vec3.ZERO, this.destination, BASE_JITTER * this.tubeScale,
                segments, 0);

        // Interpolated particle position relative to the camera, added to every segment endpoint
        // so the render state can draw with an identity pose.
        double camX = lerp(partialTick, this.xo, this.x) - camera.position().x;
        double camY = lerp(partialTick, this.yo, this.y) - camera.position().y;
        double camZ = lerp(partialTick, this.zo, this.z) - camera.position().z;
        List<Vec3[]> cameraRelative = new ArrayList<>(segments.size());
        for (Vec3[] seg : segments) {
            cameraRelative.add(new Vec3[] {
                    seg[0].add(camX, camY, camZ),
                    seg[1].add(camX, camY, camZ)
            });
        }
        return new LightningBoltRenderState.BoltInstance(cameraRelative, this.tubeScale);
    }

    private static double lerp(float t, double a, double b) {
        return a + t * (b - a);
    }

    /**
     * Appends segments from 'from' to 'to' into out, recursing for side branches that share the
     * same rng. Example: distance 3.5 gives 3 plus nextInt(4), so 3 to 6 segments; distance 0.4
     * gives 0 to 3, raised to at least 1.
     */
    private static void buildBolt(RandomSource rng, Vec3 from, Vec3 to, float jitter,
                                  List<Vec3[]> out, int branchDepth) {
        double distance = from.distanceTo(to);
        // Stops recursion on near-zero spans, which also avoids normalizing a zero vector.
        if (distance < 0.001) return;

        int segmentCount = Math.max(1, (int) (distance / 1.0) + rng.nextInt(4));
        Vec3 direction = to.subtract(from).normalize();
        double stepLength = distance / segmentCount;

        Vec3 cursor = from;
        for (int i = 0; i < segmentCount; i++) {
            boolean isLast = (i == segmentCount - 1);
            Vec3 straightPoint = cursor.add(direction.scale(stepLength));
            // The last segment snaps exactly to 'to' so the arc always ends on its target; inner
            // points are displaced by up to jitter on each axis.
            Vec3 nextPoint = isLast
                    ? to
                    : straightPoint.add(randomOffset(rng, jitter));
            out.add(new Vec3[] { cursor, nextPoint });

            // Branches only sprout from inner joints, at 55% chance, and each deeper level uses
            // 0.6 times the jitter, so nested branches grow straighter.
            if (branchDepth < MAX_BRANCH_DEPTH && !isLast && rng.nextFloat() < BRANCH_CHANCE) {
                Vec3 branchEnd = nextPoint.add(randomOffset(rng, jitter * BRANCH_JITTER_MULTIPLIER));
                buildBolt(rng, nextPoint, branchEnd, jitter * 0.6f, out, branchDepth + 1);
            }
            cursor = nextPoint;
        }
    }

    /**
     * Each axis is uniform in [-scale, scale), so the offset lies inside a cube, not a sphere.
     */
    private static Vec3 randomOffset(RandomSource rng, float scale) {
        return new Vec3(
                (rng.nextFloat() * 2f - 1f) * scale,
                (rng.nextFloat() * 2f - 1f) * scale,
                (rng.nextFloat() * 2f - 1f) * scale);
    }

    /** The group of {@link #GROUP_TYPE}: extracts its live bolts into one {@link LightningBoltRenderState} per frame. */
    public static class Group extends ParticleGroup<LightningBoltParticle> {
        public Group(ParticleEngine engine) {
            super(engine);
        }

        /**
         * Produces one BoltInstance per particle currently in this group, in iteration order.
         */
        @Override
        public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
            List<LightningBoltRenderState.BoltInstance> bolts = new ArrayList<>();
            for (LightningBoltParticle particle : this.particles) {
                bolts.add(particle.extractBolt(camera, partialTick));
            }
            return new LightningBoltRenderState(bolts);
        }
    }

    // ---- Provider ----

    public static class Provider implements ParticleProvider<LightningBoltParticleOptions> {
        public Provider(SpriteSet spriteSet) {
        }

        @Override
        public Particle createParticle(LightningBoltParticleOptions options, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed,
                                       RandomSource random) {
            // Destination coordinates from the options become the bolt's offset from the spawn
            // position.
            Vec3 destination = new Vec3(options.destX(), options.destY(), options.destZ());
            return new LightningBoltParticle(level, x, y, z, destination,
                    options.tubeScale(), options.lifetimeTicks());
        }
    }
}
