package com.example.client.particle;

import com.example.spells.EmberParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

/**
 * Ember - a small, glowing quad that drifts upward, wanders through the air,
 * and fizzles out. Colors follow a 3-stage gradient: white-hot core -&gt;
 * yellow/orange mid-flight -&gt; dim dark-red tail. Soul variant swaps the
 * whole palette for a cyan/blue set.
 *
 * LIFECYCLE HIGHLIGHTS
 * - Spawns:  with a small upward velocity bias.
 * - Flight:  slow upward drift plus small random-walk jitter, damped each tick.
 * - Fade:    alpha holds at 1.0 until 60% of life, then falls off
 *            quadratically to 0.
 * - Scale:   flashes at spawn (up to +80%, decaying over 3 ticks) and swells
 *            mid-life.
 *
 * Additive blend makes overlapping embers fuse into brighter pools.
 */
public class EmberParticle extends SingleQuadParticle {

    private static final float[] FIRE_HOT  = {1.0f, 1.0f, 0.9f};
    private static final float[] FIRE_MID  = {1.0f, 0.6f, 0.1f};
    private static final float[] FIRE_COOL = {0.4f, 0.08f, 0.0f};
    private static final float[] SOUL_HOT  = {0.95f, 1.0f, 1.0f};
    private static final float[] SOUL_MID  = {0.2f, 0.8f, 0.9f};
    private static final float[] SOUL_COOL = {0.05f, 0.15f, 0.55f};

    private static final float MID_POINT = 0.18f;
    private static final float HOLD_POINT = 0.55f;

    private final boolean soul;
    private final float baseSize;
    private static final int FLASH_TICKS = 3;
    private static final float FLASH_BOOST = 0.8f;

    protected EmberParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, boolean soul, float sizeScale, SpriteSet sprites, RandomSource random) {
        // The extra 0.05 gives every ember an upward kick at spawn, on top of whatever speed the
        // caller passes.
        super(clientLevel, x, y, z, xSpeed, ySpeed + 0.05D, zSpeed, sprites.first());
        // The constructor needs a sprite up front, so it gets the set's first one; it is then
        // swapped for a random sprite from the set.
        this.setSprite(sprites.get(random));
        this.soul = soul;
        // Base size is 0.15 to 0.25 before sizeScale, so a sizeScale of 2 gives 0.30 to 0.50.
        this.baseSize = (0.15f + this.random.nextFloat() * 0.10f) * sizeScale;
        this.lifetime = 20 + this.random.nextInt(15); // 20-34 ticks
        this.gravity = 0.0f;
        this.hasPhysics = false;
        this.quadSize = this.baseSize;
        // Runs the curve at age 0 so the first frame already has the full flash (1.8 × baseSize)
        // and the hot colour.
        this.applyLifeCurve(0f);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The age check runs before the increment, so the curve later sees ages 1 up to lifetime.
        // lifeRatio therefore reaches exactly 1.0, with alpha 0, on the last tick drawn.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // With the 0.96 damping below, the vertical speed settles near 0.036 per tick, since y =
        // 0.96 × (y + 0.0015).
        this.yd += 0.0015D; // slow upward drift
        this.xd += (this.random.nextFloat() - 0.5f) * 0.01f;
        this.zd += (this.random.nextFloat() - 0.5f) * 0.01f;
        this.move(this.xd, this.yd, this.zd);
        // Damping runs after move, so this tick's jitter is applied in full before it decays.
        this.xd *= 0.96D;
        this.yd *= 0.96D;
        this.zd *= 0.96D;
        float lifeRatio = (float) this.age / (float) this.lifetime;
        this.applyLifeCurve(lifeRatio);
    }

    private void applyLifeCurve(float lifeRatio) {
        float flash = this.age < FLASH_TICKS ? FLASH_BOOST * (1.0f - (float) this.age / (float) FLASH_TICKS) : 0f;
        float bloom = 1.0f + 0.3f * (float) Math.sin(lifeRatio * Math.PI);
        this.quadSize = this.baseSize * (bloom + flash);
        // Alpha is 1 up to 60% of life, then for example 0.75 at 80% and 0 at 100%.
        this.setAlpha(lifeRatio < 0.6f ? 1.0f : 1.0f - (float) Math.pow((lifeRatio - 0.6f) / 0.4f, 2.0D));
        float[] hot  = this.soul ? SOUL_HOT  : FIRE_HOT;
        float[] mid  = this.soul ? SOUL_MID  : FIRE_MID;
        float[] cool = this.soul ? SOUL_COOL : FIRE_COOL;
        float[] c;
        if (lifeRatio < HOLD_POINT) {
            c = hot;
        } else {
            float postHold = (lifeRatio - HOLD_POINT) / (1.0f - HOLD_POINT);
            // The hot-to-mid fade covers lifeRatio 0.55 to about 0.63 (0.55 + 0.18 × 0.45), and
            // the mid-to-cool fade covers the rest, up to 1.0.
            c = postHold < MID_POINT
                ? lerpColor(hot, mid, postHold / MID_POINT)
                : lerpColor(mid, cool, (postHold - MID_POINT) / (1.0f - MID_POINT));
        }
        this.setColor(c[0], c[1], c[2]);
    }

    private static float[] lerpColor(float[] a, float[] b, float t) {
        t = Math.max(0.0f, Math.min(1.0f, t));
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /** Always full-bright - additive embers should always pop against any background. */
    @Override
    protected int getLightCoords(float partialTicks) {
        // Packs maximum block light and sky light, so the world's lighting never dims embers.
        return 0xF000F0;
    }

    /**
     * Additive layer so overlapping embers fuse into brighter pools. Shared via
     * {@link ModParticleLayers#EMBER_ADDITIVE} so every ember uses the same layer
     * instance.
     */
    @Override
    public Layer getLayer() {
        return ModParticleLayers.EMBER_ADDITIVE;
    }

    public static class Provider implements ParticleProvider<EmberParticleOptions> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        @Override
        public Particle createParticle(EmberParticleOptions options, ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, RandomSource random) {
            return new EmberParticle(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed, options.soul(), options.sizeScale(), this.spriteSet, random);
        }
    }
}
