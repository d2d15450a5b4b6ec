// Stand-in for Minecraft's ParticleGroup: the live particles of one render type, ticked together and extracted for a frame.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
    protected final ParticleEngine engine;
    protected final Queue<P> particles = new ArrayDeque<>();

    public ParticleGroup(ParticleEngine engine) {
        this.engine = engine;
    }

    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);

    @SuppressWarnings("unchecked")
    void add(Particle particle) {
        particles.add((P) particle);
    }

    /** Ticks each particle and drops the ones that died. */
    void tickParticles() {
        Iterator<P> it = particles.iterator();
        while (it.hasNext()) {
            P particle = it.next();
            particle.tick();
            if (!particle.isAlive()) {
                it.remove();
            }
        }
    }

    Queue<P> all() {
        return particles;
    }
}
