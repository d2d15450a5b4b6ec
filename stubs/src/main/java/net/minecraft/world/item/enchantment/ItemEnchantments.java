// Stand-in for Minecraft's ItemEnchantments component: enchantments with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;

/**
 * Maps enchantments to levels in insertion order. The codec reads levels with a plain int codec,
 * so any int decodes, whereas the game accepts only levels 1 to 255.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** A map from enchantment id to level. */
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(registry().holderByNameCodec(), Codec.INT)
            .xmap(ItemEnchantments::new, enchantments -> enchantments.levels);

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    @SuppressWarnings("unchecked")
    private static Registry<Enchantment> registry() {
        // Enchantments come from the built-in registry here, whereas the game keeps them in a
        // data-driven registry reached through the level's registry access.
        return (Registry<Enchantment>) BuiltInRegistries.byKey(Registries.ENCHANTMENT);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    /** A copy with the enchantment at the given level (removed at level 0 or less). */
    public ItemEnchantments withLevel(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        if (level <= 0) {
            copy.remove(enchantment);
        } else {
            copy.put(enchantment, level);
        }
        return new ItemEnchantments(copy);
    }

    /** A changeable copy of some enchantments, turned back into a component by {@link #toImmutable()}. */
    public static final class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments enchantments) {
            this.levels = new LinkedHashMap<>(enchantments.levels);
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            levels.keySet().removeIf(predicate);
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(levels);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }
}
