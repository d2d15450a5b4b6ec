// Stand-in for Minecraft's ItemStack: an item, a count and data components (the item's defaults plus a patch).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

/**
 * Holds an item, a count and a patch of component changes over the item's defaults. Reads look in
 * the patch first and then in the defaults. Set and remove drop any patch entry that would only
 * restate a default. The EMPTY constant and any stack with a null or air item or a count of zero
 * or less all act as empty. CODEC and STREAM_CODEC carry the patch by registry ids.
 */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /**
     * Saves {@code {id, count (when not 1), components: {"ns:type": value, "!ns:type": {}}}}: the changed
     * components whose type has a save codec, and ("!") those removed from the item's defaults. Empty stacks fail.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack not allowed");
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item))));
            if (stack.count != 1) {
                map.put("count", ops.createInt(stack.count));
            }
            Map<String, T> components = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.patch.entrySet()) {
                Identifier typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                @SuppressWarnings("unchecked")
                Codec<Object> codec = (Codec<Object>) entry.getKey().codec();
                if (typeId != null && entry.getValue().isEmpty()) {
                    components.put("!" + typeId, ops.createMap(new LinkedHashMap<>()));
                    continue;
                }
                if (typeId == null || codec == null) {
                    continue;
                }
                DataResult<T> value = codec.encodeStart(ops, entry.getValue().get());
                if (value.result().isEmpty()) {
                    return value;
                }
                components.put(typeId.toString(), value.getOrThrow());
            }
            if (!components.isEmpty()) {
                map.put("components", ops.createMap(components));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T idValue = map.get("id");
                if (idValue == null) {
                    return DataResult.error(() -> "No key id");
                }
                String id = ops.getStringValue(idValue).result().orElse("");
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
                if (item == null || item == Items.AIR) {
                    return DataResult.error(() -> "Unknown item " + id);
                }
                // A count that will not parse falls back to 1, and no range is checked, so 0 or
                // 500 is accepted; Minecraft's codec rejects counts outside 1 to 99.
                int count = map.containsKey("count") ? Codec.INT.parse(ops, map.get("count")).result().orElse(1) : 1;
                ItemStack stack = new ItemStack(item, count);
                if (!map.containsKey("components")) {
                    return DataResult.success(stack);
                }
                return ops.getMap(map.get("components")).flatMap(components -> {
                    for (Map.Entry<String, T> entry : components.entrySet()) {
                        boolean removed = entry.getKey().startsWith("!");
                        String typeId = removed ? entry.getKey().substring(1) : entry.getKey();
                        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(typeId));
                        if (type != null && removed) {
                            stack.patch.put(type, Optional.empty());
                            continue;
                        }
                        if (type == null || type.codec() == null) {
                            return DataResult.error(() -> "Unknown data component " + typeId);
                        }
                        DataResult<?> value = type.codec().parse(ops, entry.getValue());
                        if (value.result().isEmpty()) {
                            return value.map(v -> stack);
                        }
                        stack.patch.put(type, Optional.of(value.getOrThrow()));
                    }
                    return DataResult.success(stack);
                });
            });
        }
    };

    /**
     * Sends the count, then, when not empty, the item id, the set components and the removed ones
     * (each by type id) among the changed components whose type has a network codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                // An empty stack goes out as count 0 and is read back as EMPTY. In Minecraft,
                // STREAM_CODEC refuses empty stacks and only OPTIONAL_STREAM_CODEC carries them.
                if (stack.isEmpty()) {
                    return;
                }
                ByteBufCodecs.STRING_UTF8.encode(buf, String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item)));
                List<Map.Entry<DataComponentType<?>, Optional<?>>> sent = stack.patch.entrySet().stream()
                        .filter(e -> e.getKey().streamCodec() != null).toList();
                buf.writeVarInt(sent.size());
                for (Map.Entry<DataComponentType<?>, Optional<?>> entry : sent) {
                    ByteBufCodecs.STRING_UTF8.encode(buf,
                            String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())));
                    buf.writeBoolean(entry.getValue().isPresent());
                    if (entry.getValue().isPresent()) {
                        @SuppressWarnings("unchecked")
                        StreamCodec<? super RegistryFriendlyByteBuf, Object> codec =
                                (StreamCodec<? super RegistryFriendlyByteBuf, Object>) entry.getKey().streamCodec();
                        codec.encode(buf, entry.getValue().get());
                    }
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
                ItemStack stack = new ItemStack(item, count);
                int changes = buf.readVarInt();
                for (int i = 0; i < changes; i++) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(
                            Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
                    boolean present = buf.readBoolean();
                    stack.patch.put(type, present ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
                }
                return stack;
            });

    /** The same as STREAM_CODEC, which already sends an empty stack as count 0. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = STREAM_CODEC;

    private final Item item;
    private int count;
    /** Changes to the item's defaults: a present value sets a component, an empty one removes it. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getMaxStackSize() {
        // The size comes from the item itself, so a MAX_STACK_SIZE component set on the stack is
        // ignored, unlike Minecraft, where that component decides it.
        return getItem().maxStackSize();
    }

    // ── Components ─────────────────────────────────────────────────────────

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return item.components().get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component and returns the previous value; a null value removes it. */
    public <T> T set(DataComponentType<T> type, T value) {
        T previous = get(type);
        if (isEmpty()) {
            return previous;
        }
        if (value == null) {
            remove(type);
        } else if (value.equals(item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    /** Removes a component and returns the value it had. */
    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (isEmpty()) {
            return previous;
        }
        if (item.components().has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    public DataComponentPatch getComponentsPatch() {
        return DataComponentPatch.of(patch);
    }

    /** Applies a patch from another stack on top of this stack's components. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch changes) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : changes.entries().entrySet()) {
            DataComponentType type = entry.getKey();
            if (entry.getValue().isPresent()) {
                set(type, entry.getValue().get());
            } else {
                remove(type);
            }
        }
    }

    // ── Copies ─────────────────────────────────────────────────────────────

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    /** Takes up to {@code amount} items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** The same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.patch.equals(b.patch);
    }

    // ── Durability, enchantments, name ─────────────────────────────────────

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE);
    }

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max != null ? max : 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage != null ? Math.max(0, Math.min(damage, getMaxDamage())) : 0;
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /** Wears the item by {@code amount}; at its maximum damage it breaks (the stack shrinks by one). */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player player && player.isCreative()) {
            return;
        }
        // The full amount is added here, because enchantments such as Unbreaking do not reduce it
        // as they do in Minecraft.
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        set(DataComponents.ENCHANTMENTS, current.withLevel(enchantment, level));
    }

    /** The item's name as a translatable text, {@code item.<namespace>.<path>}. */
    public Component getHoverName() {
        // A CUSTOM_NAME component is not consulted here, whereas Minecraft shows a custom name in
        // place of the item's own.
        Identifier id = BuiltInRegistries.ITEM.getKey(getItem());
        return Component.translatable(id == null ? "item.unknown" : "item." + id.getNamespace() + "." + id.getPath());
    }

    /**
     * The tooltip's own lines: the name, its enchantments, its lore lines, then for each slot group the item's attribute
     * modifiers there (a blank line, the group's "When ...:" and a line each), each part unless its TooltipDisplay hides
     * it; a base attack modifier shows with the player's base value added.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // The tooltip flag is ignored, so advanced tooltips add nothing here, unlike Minecraft,
        // which appends the item id and durability for them.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        Set<DataComponentType<?>> hidden = getOrDefault(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT).hiddenComponents();
        if (!hidden.contains(DataComponents.ENCHANTMENTS)) {
            for (Map.Entry<Holder<Enchantment>, Integer> enchantment : getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet()) {
                lines.add(Enchantment.getFullname(enchantment.getKey(), enchantment.getValue()));
            }
        }
        if (!hidden.contains(DataComponents.LORE) && has(DataComponents.LORE)) {
            lines.addAll(get(DataComponents.LORE).lines());
        }
        if (hidden.contains(DataComponents.ATTRIBUTE_MODIFIERS)) {
            return lines;
        }
        List<ItemAttributeModifiers.Entry> modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers();
        for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
            List<ItemAttributeModifiers.Entry> inGroup = modifiers.stream().filter(e -> e.slot() == group).toList();
            if (!inGroup.isEmpty()) {
                lines.add(Component.empty());
                lines.add(Component.translatable("item.modifiers." + group.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
            }
            for (ItemAttributeModifiers.Entry entry : inGroup) {
                addModifierLine(lines, entry, player);
            }
        }
        return lines;
    }

    /** "+3 Armor Toughness" (blue), "-1 Attack Speed" (red), " 6 Attack Damage" (green, a base modifier); nothing for 0. */
    private static void addModifierLine(List<Component> lines, ItemAttributeModifiers.Entry entry, Player player) {
        AttributeModifier modifier = entry.modifier();
        Holder<Attribute> base = player == null ? null : modifier.id().equals(Item.BASE_ATTACK_DAMAGE_ID) ? Attributes.ATTACK_DAMAGE
                : modifier.id().equals(Item.BASE_ATTACK_SPEED_ID) ? Attributes.ATTACK_SPEED : null;
        double amount = modifier.amount() + (base == null ? 0 : player.getAttributeBaseValue(base));
        double shown = modifier.operation() != AttributeModifier.Operation.ADD_VALUE ? amount * 100
                : entry.attribute() == Attributes.KNOCKBACK_RESISTANCE ? amount * 10 : amount;
        String operation = "." + modifier.operation().ordinal();
        Component name = Component.translatable(entry.attribute().value().getDescriptionId());
        if (base != null) {
            lines.add(Component.literal(" ").append(Component.translatable("attribute.modifier.equals" + operation,
                    ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(shown), name)).withStyle(ChatFormatting.DARK_GREEN));
        } else if (amount != 0) {
            lines.add(Component.translatable("attribute.modifier." + (amount > 0 ? "plus" : "take") + operation,
                    ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(Math.abs(shown)), name)
                    .withStyle(amount > 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
    }

    // ── Using ──────────────────────────────────────────────────────────────

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
