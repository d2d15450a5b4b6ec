/*
 * Right-clicking a held Magic String onto a slot checks that the slot's item is damageable and
 * damaged. It then lowers that item's damage, spends one string and plays a sound.
 */
package com.example;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Magic String: right-clicked onto a damaged item in the inventory, it mends a quarter of its durability. */
public class MagicStringItem extends Item {
    public MagicStringItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack thisStack, Slot slot, ClickAction action, Player player) {
        // Only the secondary click mends. Returning false lets the normal slot behaviour run.
        if (action != ClickAction.SECONDARY) return false;
        ItemStack target = slot.getItem();
        if (!target.isDamageableItem() || !target.isDamaged()) return false;
        // At least one point is always restored: a max of 250 gives 62, and a max of 3 gives 0,
        // raised to 1.
        int restore = Math.max(1, target.getMaxDamage() / 4);
        // The result is clamped at zero: damage 40 with a restore of 62 ends at 0, not -22.
        target.setDamageValue(Math.max(0, target.getDamageValue() - restore));
        slot.setChanged();
        thisStack.shrink(1);
        player.playSound(SoundEvents.ANVIL_USE, 0.5f, 1.5f);
        return true;
    }
}
