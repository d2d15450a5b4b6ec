package com.example.mixin;

import com.example.BroochItem;
import com.example.BroochRoll;
import com.example.ModDataComponents;
import com.example.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player pop a socketed brooch out of an armour piece: right-clicking
 * a carried armour piece onto an empty slot that accepts brooches moves the
 * socketed brooch into that slot and clears the socket.
 */
@Mixin(Item.class)
public class ArmorSocketMixin {

    /**
     * Runs before the item's own stacked-on-other handling. When the brooch
     * is popped out the interaction is consumed; otherwise vanilla handling
     * continues unchanged.
     */
    @Inject(method = "overrideStackedOnOther", at = @At("HEAD"), cancellable = true)
    private void adventurermod$popBroochOnEmptySlot(ItemStack thisStack, Slot slot,
                                                    ClickAction action, Player player,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // Left-click and any other action fall through to vanilla untouched.
        if (action != ClickAction.SECONDARY) return; // right-click only
        if (!slot.getItem().isEmpty()) return;       // empty target only

        // Pop only if the carried item is an armour piece holding a brooch
        // and the target slot would accept a brooch.
        // Either failing leaves vanilla handling alone.
        if (!BroochItem.isArmorPiece(thisStack)) return;
        BroochRoll roll = thisStack.get(ModDataComponents.SOCKETED_BROOCH);
        if (roll == null) return;
        // Only the item type is tested here. The probe is a bare brooch with no roll, so mayPlace
        // sees a plain brooch rather than the stack that gets placed.
        var probe = new ItemStack(ModItems.BROOCH);
        if (!slot.mayPlace(probe)) return;
        // The roll is placed into the slot before the socket is cleared. If either step is
        // dropped, the brooch is lost or duplicated.
        slot.set(BroochItem.create(roll));
        thisStack.remove(ModDataComponents.SOCKETED_BROOCH);
        // Returning true consumes the click, so vanilla does not also act on it.
        cir.setReturnValue(true);
    }
}
