/*
 * Hooks the inventory click where this item is carried onto another slot. A right-click on a stack
 * with any curse enchantment strips every curse, uses up one slime and returns true, so the usual
 * stack swap or merge doesn't happen.
 */
package com.example;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/** Crystallized Slime: right-clicked onto a cursed item in the inventory, it removes every curse. */
public class CrystallizedSlimeBallItem extends Item {
    public CrystallizedSlimeBallItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack thisStack, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY) return false;
        ItemStack target = slot.getItem();
        // Empty slots and uncursed items return false, leaving the click to vanilla's normal
        // handling.
        if (target.isEmpty() || !EnchantmentHelper.hasTag(target, EnchantmentTags.CURSE)) return false;
        EnchantmentHelper.updateEnchantments(target, ench -> ench.removeIf(e -> e.is(EnchantmentTags.CURSE)));
        // Marks the slot changed so its container sees that the stack's enchantments were edited
        // in place.
        slot.setChanged();
        thisStack.shrink(1);
        player.playSound(SoundEvents.SLIME_BLOCK_PLACE, 1.0f, 1.0f);
        return true;
    }
}
