// Stand-in for Minecraft's QuadParticleRenderState: the quads of one frame's single-quad particles; submitting draws nothing.
package net.minecraft.client.renderer.state;

import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record QuadParticleRenderState(List<Quad> quads) implements ParticleGroupRenderState {
    @Override
    public void submit(SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
    }

    /** One particle quad, camera-relative. */
    public record Quad(SingleQuadParticle.Layer layer, TextureAtlasSprite sprite, double x, double y, double z,
                       float size, float red, float green, float blue, float alpha, int lightCoords) {
    }
}
