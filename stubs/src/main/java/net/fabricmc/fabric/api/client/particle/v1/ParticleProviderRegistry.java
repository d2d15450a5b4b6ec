// Stand-in for Fabric API's ParticleProviderRegistry: keeps the provider factory for each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new HashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
    }

    /** Stand-in hook for the particle engine: the factory registered for a type, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParticleOptions> PendingParticleFactory<T> standin$factory(ParticleType<T> type) {
        return (PendingParticleFactory<T>) factories.get(type);
    }

    /** Makes the provider once the particle's sprites are known. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
