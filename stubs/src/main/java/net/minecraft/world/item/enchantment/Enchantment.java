// Stand-in for Minecraft's Enchantment: a data-driven enchantment, known by its registry entry, with the items it goes on and its highest level.
package net.minecraft.world.item.enchantment;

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
}
