// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, registered under minecraft ids, acting as the game's (Resistance and Fire Resistance in LivingEntity's damage; Levitation, Slow Falling and the display-only ones not at all).
package net.minecraft.world.effect;

import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Builds each effect when the class loads and registers it in BuiltInRegistries.MOB_EFFECT under a
 * minecraft id, keeping the returned holder; all three register overloads end in
 * Registry.registerForHolder, while periodic only builds an effect that the caller then registers.
 */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF, Attributes.MOVEMENT_SPEED, 0.2, Operation.ADD_MULTIPLIED_TOTAL);
    public static final Holder<MobEffect> SLOWNESS = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0, Attributes.MOVEMENT_SPEED, -0.15, Operation.ADD_MULTIPLIED_TOTAL);
    public static final Holder<MobEffect> HASTE = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043, Attributes.ATTACK_SPEED, 0.1, Operation.ADD_MULTIPLIED_TOTAL);
    public static final Holder<MobEffect> STRENGTH = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700, Attributes.ATTACK_DAMAGE, 3.0, Operation.ADD_VALUE);
    public static final Holder<MobEffect> INSTANT_HEALTH = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423) {
        /** As the game's: on its one tick it heals 4 << amplifier, or harms the undead by 6 << amplifier. */
        @Override
        public boolean isInstantenous() {
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
                entity.hurtServer(level, entity.damageSources().magic(), 6 << amplifier);
            } else {
                entity.heal(4 << amplifier);
            }
            return true;
        }
    });
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", MobEffectCategory.BENEFICIAL, 0xFDFF84, Attributes.SAFE_FALL_DISTANCE, 1.0, Operation.ADD_VALUE);
    public static final Holder<MobEffect> NAUSEA = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    /** As the game's: heals 1 every 50 ticks, halved for each level. */
    public static final Holder<MobEffect> REGENERATION = register("regeneration", periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50,
            (level, entity) -> entity.heal(1.0f)));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48, Attributes.ATTACK_DAMAGE, -4.0, Operation.ADD_VALUE);
    /** As the game's: 1 magic damage every 25 ticks, halved for each level, never below 1 health. */
    public static final Holder<MobEffect> POISON = register("poison", periodic(MobEffectCategory.HARMFUL, 0x87A363, 25, (level, entity) -> {
        if (entity.getHealth() > 1.0f) {
            entity.hurtServer(level, entity.damageSources().magic(), 1.0f);
        }
    }));
    /** As the game's: 1 wither damage every 40 ticks, halved for each level. */
    public static final Holder<MobEffect> WITHER = register("wither", periodic(MobEffectCategory.HARMFUL, 0x736156, 40,
            (level, entity) -> entity.hurtServer(level, entity.damageSources().wither(), 1.0f)));
    public static final Holder<MobEffect> GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final Holder<MobEffect> LEVITATION = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
        /** As the game's: 4 absorption health a level when given; the effect ends once its absorption is used up. */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            return entity.getAbsorptionAmount() > 0.0f;
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4 * (amplifier + 1)));
        }
    }.addAttributeModifier(Attributes.MAX_ABSORPTION, Identifier.withDefaultNamespace("effect.absorption"), 4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653) {
        /** As the game's Hunger: a player gets 0.005 exhaustion a tick for each level. */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity instanceof Player player) {
                player.causeFoodExhaustion(0.005f * (amplifier + 1));
            }
            return true;
        }
    });
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217, Attributes.ATTACK_SPEED, -0.1, Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * A plain effect with no tick: the game's Saturation feeds a player on each tick, restoring
     * food and saturation, which this one never does.
     */
    public static final Holder<MobEffect> SATURATION = register("saturation", MobEffectCategory.BENEFICIAL, 0xF82423);

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return register(name, new MobEffect(category, color));
    }

    /** An effect that only modifies an attribute while it lasts, by the game's modifier "effect.<name>". */
    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color, Holder<Attribute> attribute,
                                              double amount, Operation operation) {
        return register(name, new MobEffect(category, color).addAttributeModifier(attribute,
                Identifier.withDefaultNamespace("effect." + name), amount, operation));
    }

    /** An effect acting every {@code interval} ticks, halved for each level (every tick once that reaches 0). */
    private static MobEffect periodic(MobEffectCategory category, int color, int interval, BiConsumer<ServerLevel, LivingEntity> action) {
        return new MobEffect(category, color) {
            @Override
            public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                int ticks = interval >> amplifier;
                return ticks <= 0 || duration % ticks == 0;
            }

            @Override
            public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
                action.accept(level, entity);
                return true;
            }
        };
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name), effect);
    }
}
