/*
 * Registers three custom particle types in the built-in particle registry under the adventurermod
 * namespace, as static fields set when the class loads. Each type is an anonymous ParticleType
 * that hands back the map codec and stream codec of its options class. EMBER and EMBER_SOUL share
 * the EmberParticleOptions codecs, so they carry the same option data under different registry
 * keys. register() has an empty body; calling it only forces the class to load, which runs the
 * registrations once.
 */
package com.example.spells;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class ModParticleTypes {

    private ModParticleTypes() {}

    /**
     * Registry.register returns the same instance it stores, so this field and the registry entry
     * adventurermod:lightning_bolt are one object.
     */
    public static final ParticleType<LightningBoltParticleOptions> LIGHTNING_BOLT =
            Registry.register(
                    BuiltInRegistries.PARTICLE_TYPE,
                    Identifier.fromNamespaceAndPath("adventurermod", "lightning_bolt"),
                    new ParticleType<LightningBoltParticleOptions>(false) {
                        @Override
                        public MapCodec<LightningBoltParticleOptions> codec() {
                            // The map codec covers the serialized, non-network form of the
                            // particle options.
                            return LightningBoltParticleOptions.CODEC;
                        }

                        @Override
                        public StreamCodec<? super RegistryFriendlyByteBuf, LightningBoltParticleOptions> streamCodec() {
                            // The stream codec encodes the options into packets, so clients can
                            // rebuild the particle with its data.
                            return LightningBoltParticleOptions.STREAM_CODEC;
                        }
                    }
            );

    public static final ParticleType<EmberParticleOptions> EMBER =
            Registry.register(
                    BuiltInRegistries.PARTICLE_TYPE,
                    Identifier.fromNamespaceAndPath("adventurermod", "ember"),
                    new ParticleType<EmberParticleOptions>(false) {
                        @Override public MapCodec<EmberParticleOptions> codec() { return EmberParticleOptions.CODEC; }
                        @Override public StreamCodec<? super RegistryFriendlyByteBuf, EmberParticleOptions> streamCodec() { return EmberParticleOptions.STREAM_CODEC; }
                    }
            );

    /**
     * Uses the same codecs as EMBER; only the registry key tells the two types apart.
     */
    public static final ParticleType<EmberParticleOptions> EMBER_SOUL =
            Registry.register(
                    BuiltInRegistries.PARTICLE_TYPE,
                    Identifier.fromNamespaceAndPath("adventurermod", "ember_soul"),
                    new ParticleType<EmberParticleOptions>(false) {
                        @Override public MapCodec<EmberParticleOptions> codec() { return EmberParticleOptions.CODEC; }
                        @Override public StreamCodec<? super RegistryFriendlyByteBuf, EmberParticleOptions> streamCodec() { return EmberParticleOptions.STREAM_CODEC; }
                    }
            );

    /**
     * The call matters only because it triggers class initialization; the static Registry.register
     * calls above run then and not again.
     */
    public static void register() {
        // class-init registers the particle types
    }
}
