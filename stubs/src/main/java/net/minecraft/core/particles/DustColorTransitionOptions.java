// Stand-in for Minecraft's DustColorTransitionOptions: a dust particle fading from one ARGB colour to another.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DustColorTransitionOptions(int fromColor, int toColor, float scale) implements ParticleOptions {
    /** The two colours, as a pair of fields of the same map. */
    private record Colors(int from, int to) {
        static final MapCodec<Colors> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("from_color").forGetter(Colors::from),
                Codec.INT.fieldOf("to_color").forGetter(Colors::to)
        ).apply(i, Colors::new));
    }

    /**
     * Scale is taken as any float here; the game keeps a dust particle's scale between 0.01 and 4.
     */
    static final MapCodec<DustColorTransitionOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Colors.CODEC.forGetter(o -> new Colors(o.fromColor, o.toColor)),
            Codec.FLOAT.fieldOf("scale").forGetter(DustColorTransitionOptions::scale)
    ).apply(i, (colors, scale) -> new DustColorTransitionOptions(colors.from(), colors.to(), scale)));

    static final StreamCodec<ByteBuf, DustColorTransitionOptions> STREAM_CODEC = StreamCodec.of(
            (buf, o) -> {
                buf.writeInt(o.fromColor);
                buf.writeInt(o.toColor);
                buf.writeFloat(o.scale);
            },
            buf -> new DustColorTransitionOptions(buf.readInt(), buf.readInt(), buf.readFloat()));

    @Override
    public ParticleType<DustColorTransitionOptions> getType() {
        return ParticleTypes.DUST_COLOR_TRANSITION;
    }
}
