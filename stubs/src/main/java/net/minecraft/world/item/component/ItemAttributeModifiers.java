// Stand-in for Minecraft's ItemAttributeModifiers component: attribute modifiers an item gives in a slot group.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());
    /**
     * This format uses the default locale's decimal symbols. Minecraft's version is set to the
     * root locale, so in a locale with a decimal comma, 1.5 prints here as "1,5".
     */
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
        static final Codec<Entry> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Entry entry) {
                Map<String, T> map = new LinkedHashMap<>();
                map.put("type", ops.createString(String.valueOf(
                        BuiltInRegistries.ATTRIBUTE.getKey(entry.attribute().value()))));
                map.put("id", ops.createString(entry.modifier().id().toString()));
                map.put("amount", ops.createDouble(entry.modifier().amount()));
                // The operation and slot are written and read as Java enum constant names.
                // Minecraft's codec uses their lowercase serialized names and treats a missing
                // slot as any, whereas here a missing slot fails to parse.
                map.put("operation", ops.createString(entry.modifier().operation().name()));
                map.put("slot", ops.createString(entry.slot().name()));
                return DataResult.success(ops.createMap(map));
            }

            @Override
            public <T> DataResult<Entry> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    try {
                        Identifier type = Identifier.parse(Codec.STRING.parse(ops, map.get("type")).getOrThrow());
                        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.get(type).orElseThrow();
                        AttributeModifier modifier = new AttributeModifier(
                                Identifier.parse(Codec.STRING.parse(ops, map.get("id")).getOrThrow()),
                                Codec.DOUBLE.parse(ops, map.get("amount")).getOrThrow(),
                                AttributeModifier.Operation.valueOf(Codec.STRING.parse(ops, map.get("operation")).getOrThrow()));
                        EquipmentSlotGroup slot = EquipmentSlotGroup.valueOf(Codec.STRING.parse(ops, map.get("slot")).getOrThrow());
                        return DataResult.success(new Entry(attribute, modifier, slot));
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Bad attribute modifier entry: " + e.getMessage());
                    }
                });
            }
        };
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
