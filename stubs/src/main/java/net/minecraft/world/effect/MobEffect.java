// Stand-in for Minecraft's MobEffect: a kind of status effect with its category, colour and attribute modifiers; acts on the ticks it picks (see MobEffects).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    /** While the effect lasts, the attribute has this modifier, its amount times the level (amplifier + 1). */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    /** The effect's attribute modifiers at this amplifier (LivingEntity adds them when the effect starts and takes them off when it ends). */
    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((attribute, modifier) -> output.accept(attribute,
                new AttributeModifier(modifier.id(), modifier.amount() * (amplifier + 1), modifier.operation())));
    }

    /** Whether applyEffectTick runs on this server tick, by the ticks left; by default never. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** On the server ticks shouldApplyEffectTickThisTick picks (LivingEntity's tick); false takes the effect off. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Whether it acts at once (given for ticks, not seconds, by /effect). */
    public boolean isInstantenous() {
        return false;
    }

    /** Each time the effect is given (LivingEntity.addEffect). */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** "effect.namespace.path" from the id this effect is registered under. */
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // The game gives "effect.unregistered_sadface" when unregistered and turns each "/" in the
        // path into "."; this stub does neither.
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }
}
