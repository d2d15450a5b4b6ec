package com.example.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Particle options for fire-family ember particles. {@code soul} selects the
 * soul ember particle type; {@code sizeScale} scales the particle size.
 *
 * <p>Wire format: a boolean (soul mode) + float (size scale).</p>
 */
public record EmberParticleOptions(boolean soul, float sizeScale)
        implements ParticleOptions {

    /**
     * The field names "soul" and "size_scale" are the serialized keys, so renaming them changes
     * the encoded form.
     */
    public static final MapCodec<EmberParticleOptions> CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
            Codec.BOOL.fieldOf("soul").forGetter(EmberParticleOptions::soul),
            Codec.FLOAT.fieldOf("size_scale").forGetter(EmberParticleOptions::sizeScale)
        ).apply(instance, EmberParticleOptions::new)
    );

    /**
     * The wire order is boolean then float. Reordering breaks decoding between peers built
     * differently.
     */
    public static final StreamCodec<ByteBuf, EmberParticleOptions> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.BOOL,                   EmberParticleOptions::soul,
            ByteBufCodecs.FLOAT,                  EmberParticleOptions::sizeScale,
            EmberParticleOptions::new
        );

    @Override
    public ParticleType<EmberParticleOptions> getType() {
        // The boolean alone picks which of the two registered types this instance belongs to.
        return soul ? ModParticleTypes.EMBER_SOUL : ModParticleTypes.EMBER;
    }
}
