// Stand-in for Minecraft's SingleQuadParticle: a particle with sprite, size, color and alpha as plain fields.
package net.minecraft.client.particle;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F * (this.random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z,
                                 double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Packed light for drawing; the stand-in has no lighting, so 0 unless a particle overrides it. */
    protected int getLightCoords(float partialTicks) {
        return 0;
    }

    protected abstract Layer getLayer();

    @Override
    public ParticleRenderType getGroup() {
        return ParticleRenderType.SINGLE_QUADS;
    }

    /** How quads of a particle are drawn: translucency, texture atlas and pipeline. */
    public static final class Layer {
        private final boolean translucent;
        private final Identifier textureAtlasLocation;
        private final RenderPipeline pipeline;

        public Layer(boolean translucent, Identifier textureAtlasLocation, RenderPipeline pipeline) {
            this.translucent = translucent;
            this.textureAtlasLocation = textureAtlasLocation;
            this.pipeline = pipeline;
        }
    }
}
