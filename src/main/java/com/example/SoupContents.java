package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * What a Homemade Soup holds: its food value, the effects it gives when eaten and its broth
 * color. {@link Effect} is also the stored effect of a Homemade Sandwich.
 */
public record SoupContents(int nutrition, float saturation, List<Effect> effects, int color) {

    public static final Codec<SoupContents> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("nutrition").forGetter(SoupContents::nutrition),
            Codec.FLOAT.fieldOf("saturation").forGetter(SoupContents::saturation),
            Effect.CODEC.listOf().fieldOf("effects").forGetter(SoupContents::effects),
            Codec.INT.fieldOf("color").forGetter(SoupContents::color)
    ).apply(i, SoupContents::new));

    /** One effect given on eating; hidden effects show neither particles, icon nor tooltip line. */
    public record Effect(Holder<MobEffect> effect, int duration, int amplifier, boolean hidden) {
        public static final Codec<Effect> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.MOB_EFFECT.holderByNameCodec().fieldOf("id").forGetter(Effect::effect),
                Codec.INT.fieldOf("duration").forGetter(Effect::duration),
                Codec.INT.fieldOf("amplifier").forGetter(Effect::amplifier),
                Codec.BOOL.fieldOf("hidden").forGetter(Effect::hidden)
        ).apply(i, Effect::new));

        public static Effect of(MobEffectInstance instance) {
            boolean hidden = !instance.isVisible() && !instance.showIcon();
            return new Effect(instance.getEffect(), instance.getDuration(), instance.getAmplifier(), hidden);
        }

        public void applyTo(LivingEntity entity) {
            entity.addEffect(new MobEffectInstance(effect, duration, amplifier, false, !hidden, !hidden));
        }
    }
}
