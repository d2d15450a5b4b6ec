package com.example;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Crystallized Rotten Flesh: edible, and infused into any potion or water bottle it makes a
 * Basic Mana Potion — in a brewing stand (ModBrewingRecipes) or by right-clicking it onto the
 * bottle in the inventory.
 */
public class CrystallizedRottenFleshItem extends Item {
    public CrystallizedRottenFleshItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack thisStack, Slot slot, ClickAction action, Player player) {
        if (action != ClickAction.SECONDARY) return false;
        if (!slot.getItem().is(Items.POTION)) return false;
        slot.set(new ItemStack(ModItems.BASIC_MANA_POTION));
        thisStack.shrink(1);
        player.playSound(SoundEvents.BREWING_STAND_BREW, 0.8f, 1.2f);
        return true;
    }
}
