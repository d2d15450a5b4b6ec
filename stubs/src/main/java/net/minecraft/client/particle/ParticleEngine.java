// Stand-in for Minecraft's ParticleEngine: makes particles with the registered providers, keeps them in groups by render type, ticks and extracts them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleRendererRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final ClientLevel level;
    private final RandomSource random = RandomSource.create();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();

    public ParticleEngine(ClientLevel level) {
        this.level = level;
    }

    /** Stand-in hook for the client level: makes the particle with its type's provider and adds it; null if the type has none. */
    public <T extends ParticleOptions> Particle standin$createParticle(T options, double x, double y, double z,
                                                                      double xSpeed, double ySpeed, double zSpeed) {
        @SuppressWarnings("unchecked")
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.computeIfAbsent(options.getType(), this::makeProvider);
        if (provider == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed, random);
        if (particle != null) {
            groups.computeIfAbsent(particle.getGroup(), this::makeGroup).add(particle);
        }
        return particle;
    }

    /** Stand-in hook for the client tick: ticks every particle. */
    public void standin$tick() {
        for (ParticleGroup<?> group : groups.values()) {
            group.tickParticles();
        }
    }

    /** Stand-in hook for the frame: one render state per group that has particles. */
    public List<ParticleGroupRenderState> standin$extract(Frustum frustum, Camera camera, float partialTick) {
        List<ParticleGroupRenderState> states = new ArrayList<>();
        for (ParticleGroup<?> group : groups.values()) {
            if (!group.all().isEmpty()) {
                ParticleGroupRenderState state = group.extractRenderState(frustum, camera, partialTick);
                if (state != null) {
                    states.add(state);
                }
            }
        }
        return states;
    }

    /** Stand-in hook for tests: the live particles. */
    public List<Particle> standin$particles() {
        List<Particle> all = new ArrayList<>();
        for (ParticleGroup<?> group : groups.values()) {
            all.addAll(group.all());
        }
        return all;
    }

    private <T extends ParticleOptions> ParticleProvider<?> makeProvider(ParticleType<T> type) {
        ParticleProviderRegistry.PendingParticleFactory<T> factory = ParticleProviderRegistry.getInstance().standin$factory(type);
        if (factory == null) {
            return null;
        }
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        TextureAtlasSprite sprite = new TextureAtlasSprite(id);
        return factory.create(new SpriteSet() {
            @Override
            public TextureAtlasSprite get(RandomSource random) {
                return sprite;
            }

            @Override
            public TextureAtlasSprite first() {
                return sprite;
            }
        });
    }

    /** The game's quad group for single quads, a Fabric-registered group for custom types, else one that draws nothing. */
    private ParticleGroup<?> makeGroup(ParticleRenderType renderType) {
        if (renderType == ParticleRenderType.SINGLE_QUADS) {
            return new QuadParticleGroup(this);
        }
        Function<ParticleEngine, ParticleGroup<?>> factory = ParticleRendererRegistry.standin$groupFactory(renderType);
        if (factory != null) {
            return factory.apply(this);
        }
        return new ParticleGroup<Particle>(this) {
            @Override
            public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
                return null;
            }
        };
    }
}
