// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod uses, registered under minecraft ids.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * Only the types listed here exist in this stub's particle registry; the game registers many more,
 * so any other minecraft particle id is unknown here.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType COMPOSTER = simple("composter");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType GLOW_SQUID_INK = simple("glow_squid_ink");
    public static final SimpleParticleType HEART = simple("heart");
    public static final SimpleParticleType BUBBLE_POP = simple("bubble_pop");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final SimpleParticleType TRIAL_SPAWNER_DETECTED_PLAYER = simple("trial_spawner_detected_player");
    public static final SimpleParticleType WAX_ON = simple("wax_on");
    public static final ParticleType<DustParticleOptions> DUST =
            register("dust", type -> DustParticleOptions.CODEC, type -> DustParticleOptions.STREAM_CODEC);
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION = register(
            "dust_color_transition", type -> DustColorTransitionOptions.CODEC, type -> DustColorTransitionOptions.STREAM_CODEC);
    public static final ParticleType<ColorParticleOption> FLASH =
            register("flash", ColorParticleOption::codec, ColorParticleOption::streamCodec);
    public static final ParticleType<BlockParticleOption> BLOCK =
            register("block", BlockParticleOption::codec, BlockParticleOption::streamCodec);

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name),
                new SimpleParticleType(false));
    }

    private static <T extends ParticleOptions> ParticleType<T> register(String name,
            Function<ParticleType<T>, MapCodec<T>> codec,
            Function<ParticleType<T>, StreamCodec<? super RegistryFriendlyByteBuf, T>> streamCodec) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name),
                new ParticleType<T>(false) {
                    private final MapCodec<T> mapCodec = codec.apply(this);
                    private final StreamCodec<? super RegistryFriendlyByteBuf, T> wireCodec = streamCodec.apply(this);

                    @Override
                    public MapCodec<T> codec() {
                        return mapCodec;
                    }

                    @Override
                    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                        return wireCodec;
                    }
                });
    }
}
