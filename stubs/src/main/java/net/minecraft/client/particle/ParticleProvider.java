// Stand-in for Minecraft's ParticleProvider: makes a particle from its options at a position.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed, RandomSource random);
}
