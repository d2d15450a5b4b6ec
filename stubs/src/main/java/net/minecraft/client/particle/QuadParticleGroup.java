// Stand-in for Minecraft's QuadParticleGroup: extracts single-quad particles as plain quads (layer, sprite, position, size, colour, light).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.QuadParticleRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

/**
 * Turns each single-quad particle into a camera-relative quad with its position blended between
 * the last and current tick. It ignores the frustum, so every particle gives a quad, whereas
 * Minecraft's group skips particles outside the view.
 */
public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {
    public QuadParticleGroup(ParticleEngine engine) {
        super(engine);
    }

    @Override
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        List<QuadParticleRenderState.Quad> quads = new ArrayList<>();
        for (SingleQuadParticle p : particles) {
            quads.add(new QuadParticleRenderState.Quad(p.getLayer(), p.sprite,
                    p.xo + (p.x - p.xo) * partialTick - camera.position().x,
                    p.yo + (p.y - p.yo) * partialTick - camera.position().y,
                    p.zo + (p.z - p.zo) * partialTick - camera.position().z,
                    p.quadSize, p.rCol, p.gCol, p.bCol, p.alpha, p.getLightCoords(partialTick)));
        }
        return new QuadParticleRenderState(List.copyOf(quads));
    }
}
