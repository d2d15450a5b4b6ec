// Stand-in for Minecraft's ColorParticleOption: a particle type that takes one ARGB colour.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        return Codec.INT.fieldOf("color").xmap(color -> new ColorParticleOption(type, color), ColorParticleOption::color);
    }

    static StreamCodec<ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return StreamCodec.composite(ByteBufCodecs.INT, ColorParticleOption::color,
                color -> new ColorParticleOption(type, color));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }
}
