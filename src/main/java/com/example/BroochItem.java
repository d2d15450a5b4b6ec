/*
 * An item that carries a rolled brooch in its ROLLED_BROOCH component, stacking to 16.
 * Right-clicking it onto an armor piece in an inventory slot copies the roll into that armor's
 * SOCKETED_BROOCH component and uses up one brooch.
 */
package com.example;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class BroochItem extends Item {
    public BroochItem(Properties properties) {
        super(properties.stacksTo(16));
    }

    public static ItemStack create(BroochRoll roll) {
        ItemStack stack = new ItemStack(ModItems.BROOCH);
        stack.set(ModDataComponents.ROLLED_BROOCH, roll);
        return stack;
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack thisStack, Slot slot, ClickAction action, Player player) {
        // Only a secondary click sockets; returning false keeps the normal stack-on-other
        // behaviour.
        if (action != ClickAction.SECONDARY) return false;
        ItemStack slotStack = slot.getItem();
        if (!isArmorPiece(slotStack)) return false;
        if (slotStack.has(ModDataComponents.SOCKETED_BROOCH)) return false; // already has one
        if (!slot.mayPlace(thisStack)) return false;

        BroochRoll roll = thisStack.get(ModDataComponents.ROLLED_BROOCH);
        // All checks run before any change, so a brooch without roll data leaves both stacks
        // untouched.
        if (roll == null) return false;
        slotStack.set(ModDataComponents.SOCKETED_BROOCH, roll);
        thisStack.shrink(1);
        return true;
    }

    public static boolean isArmorPiece(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // Items with no EQUIPPABLE component, or one for hand or body slots, are not armor here.
        return equippable != null && equippable.slot().getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }
}
