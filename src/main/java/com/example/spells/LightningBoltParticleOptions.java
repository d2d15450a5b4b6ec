/*
 * Holds the settings for one lightning bolt particle: where its tube ends, the tube's scale, its
 * colour and how many ticks it lives. Two codecs carry the same six record fields, one as named
 * map data and one as a network byte stream. getType ties each instance to a single registered
 * particle type.
 */
package com.example.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Carries the destination position (where the tube grows to from the
 * particle's spawn point), the per-bolt tube scale, its colour and its
 * lifetime in ticks.
 */
public record LightningBoltParticleOptions(float destX, float destY, float destZ,
                                           float tubeScale, int color,
                                           int lifetimeTicks) implements ParticleOptions {

    /**
     * Each field maps to a snake_case key such as dest_x. Because every field uses fieldOf rather
     * than optionalFieldOf, decoding fails when any of the six keys is missing.
     */
    public static final MapCodec<LightningBoltParticleOptions> CODEC = RecordCodecBuilder.mapCodec(inst ->
            inst.group(
                    Codec.FLOAT.fieldOf("dest_x").forGetter(LightningBoltParticleOptions::destX),
                    Codec.FLOAT.fieldOf("dest_y").forGetter(LightningBoltParticleOptions::destY),
                    Codec.FLOAT.fieldOf("dest_z").forGetter(LightningBoltParticleOptions::destZ),
                    Codec.FLOAT.fieldOf("tube_scale").forGetter(LightningBoltParticleOptions::tubeScale),
                    Codec.INT.fieldOf("color").forGetter(LightningBoltParticleOptions::color),
                    Codec.INT.fieldOf("lifetime_ticks").forGetter(LightningBoltParticleOptions::lifetimeTicks)
            ).apply(inst, LightningBoltParticleOptions::new));

    /**
     * The stream layout follows the listed order: three floats for the destination, a float scale,
     * then colour and lifetime as ints. Writing and reading both use this order, so reordering or
     * adding a field changes the byte layout on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LightningBoltParticleOptions> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, LightningBoltParticleOptions::destX,
                    ByteBufCodecs.FLOAT, LightningBoltParticleOptions::destY,
                    ByteBufCodecs.FLOAT, LightningBoltParticleOptions::destZ,
                    ByteBufCodecs.FLOAT, LightningBoltParticleOptions::tubeScale,
                    ByteBufCodecs.INT, LightningBoltParticleOptions::color,
                    ByteBufCodecs.INT, LightningBoltParticleOptions::lifetimeTicks,
                    LightningBoltParticleOptions::new);

    @Override
    public ParticleType<?> getType() {
        // Always returns the same registered type, whatever values the record holds.
        return ModParticleTypes.LIGHTNING_BOLT;
    }
}
