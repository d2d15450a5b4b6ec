// Stand-in for Minecraft's ItemAttributeModifiers component: attribute modifiers an item gives in a slot group.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());
    public static final DecimalFormat ATTRIBUTE_MODIFIER_FORMAT = new DecimalFormat("#.##");
    /** A list of {@code {type, id, amount, operation, slot}}, each attribute by its registry id. */
    public static final Codec<ItemAttributeModifiers> CODEC = Entry.CODEC.listOf()
            .xmap(ItemAttributeModifiers::new, ItemAttributeModifiers::modifiers);

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A copy where this modifier replaces any with the same attribute and id. */
    public ItemAttributeModifiers withModifierAdded(Holder<Attribute> attribute, AttributeModifier modifier,
                                                    EquipmentSlotGroup slot) {
        List<Entry> entries = new ArrayList<>();
        for (Entry entry : modifiers) {
            if (!(entry.attribute().equals(attribute) && entry.modifier().id().equals(modifier.id()))) {
                entries.add(entry);
            }
        }
        entries.add(new Entry(attribute, modifier, slot));
        return new ItemAttributeModifiers(entries);
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        /**
         * The stub writes and reads the slot as its enum constant name, such as "MAINHAND", while
         * the game's own codec uses lowercase serialized names such as "mainhand".
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("type").forGetter(Entry::attribute),
                AttributeModifier.MAP_CODEC.forGetter(Entry::modifier),
                Codec.STRING.xmap(EquipmentSlotGroup::valueOf, EquipmentSlotGroup::name).fieldOf("slot").forGetter(Entry::slot)
        ).apply(i, Entry::new));
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries);
        }
    }
}
