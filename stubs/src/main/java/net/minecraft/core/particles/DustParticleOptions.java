// Stand-in for Minecraft's DustParticleOptions: a dust particle of one ARGB colour and a size.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    /**
     * Scale is not range-checked here; the game keeps dust scale between 0.01 and 4.
     */
    static final MapCodec<DustParticleOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.INT.fieldOf("color").forGetter(DustParticleOptions::color),
            Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::scale)
    ).apply(i, DustParticleOptions::new));

    static final StreamCodec<ByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, DustParticleOptions::color,
            ByteBufCodecs.FLOAT, DustParticleOptions::scale,
            DustParticleOptions::new);

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
