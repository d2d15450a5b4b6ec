// Stand-in for Minecraft's AttributeInstance: one entity's base value and modifiers for an attribute.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<Identifier> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    /**
     * Changing the base value notifies nothing here, unlike Minecraft's AttributeInstance, which
     * calls the on-dirty callback given to its constructor so the change is synced.
     */
    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    /** Not saved with the entity, as in the game. */
    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanent.add(modifier.id());
    }

    private void addModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public boolean hasModifier(Identifier id) {
        return modifiers.containsKey(id);
    }

    public boolean removeModifier(Identifier id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    /** What the game saves of it with its entity: the base value and the permanent modifiers. */
    public Packed pack() {
        return new Packed(attribute, baseValue, modifiers.values().stream().filter(m -> permanent.contains(m.id())).toList());
    }

    /** What a load puts back: the saved base value and permanent modifiers, in place of any of the same id. */
    public void apply(Packed packed) {
        baseValue = packed.baseValue();
        for (AttributeModifier modifier : packed.modifiers()) {
            modifiers.put(modifier.id(), modifier);
            permanent.add(modifier.id());
        }
    }

    public record Packed(Holder<Attribute> attribute, double baseValue, List<AttributeModifier> modifiers) {
        public static final Codec<List<Packed>> LIST_CODEC = RecordCodecBuilder.<Packed>create(i -> i.group(
                BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("id").forGetter(Packed::attribute),
                Codec.DOUBLE.fieldOf("base").forGetter(Packed::baseValue),
                AttributeModifier.CODEC.listOf().fieldOf("modifiers").forGetter(Packed::modifiers)
        ).apply(i, Packed::new)).listOf();
    }

    /** Base, plus ADD_VALUE, plus ADD_MULTIPLIED_BASE shares of that, times each (1 + ADD_MULTIPLIED_TOTAL); then sanitized. */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double total = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                total += base * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                total *= 1.0 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(total);
    }
}
