// Stand-in for Minecraft's Enchantment: a data-driven enchantment, known by its registry entry, with the items it goes on and its highest level.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Enchantment {
    private final TagKey<Item> supportedItems;
    private final int maxLevel;

    Enchantment(TagKey<Item> supportedItems, int maxLevel) {
        this.supportedItems = supportedItems;
        this.maxLevel = maxLevel;
    }

    /** Whether the item can take this enchantment. */
    public boolean canEnchant(ItemStack stack) {
        return stack.is(supportedItems);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** As the game's: the enchantment's name, red for a curse (else gray), then its level unless it has only one. */
    @SuppressWarnings("unchecked")
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Identifier id = ((Registry<Enchantment>) BuiltInRegistries.byKey(Registries.ENCHANTMENT)).getKey(enchantment.value());
        MutableComponent name = Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath())
                .withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
