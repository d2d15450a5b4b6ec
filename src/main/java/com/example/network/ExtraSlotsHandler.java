package com.example.network;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The 18 extra inventory slots of Increased Capacity ({@link PlayerData#extraSlots}): clicks from the
 * client's panel move stacks between a slot and the cursor (or into the inventory with shift), and the
 * slot contents and cursor stack are sent back.
 */
public final class ExtraSlotsHandler {
    private ExtraSlotsHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(ExtraSlotsClickPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> handleClick(player, payload.slot(), payload.button(), payload.shift()));
        });
    }

    /** Sends the contents of the extra slots to the player's client. */
    public static void sendSync(ServerPlayer player) {
        SimpleContainer slots = PlayerDataManager.get(player).extraSlots;
        List<ItemStack> items = new ArrayList<>(slots.getContainerSize());
        for (int i = 0; i < slots.getContainerSize(); i++) items.add(slots.getItem(i).copy());
        ServerPlayNetworking.send(player, new ExtraSlotsSyncPacket(items));
    }

    private static void handleClick(ServerPlayer player, int slot, int button, boolean shift) {
        PlayerData data = PlayerDataManager.get(player);
        if (data.getSkillTier1() != Skill.INCREASED_CAPACITY) return;
        SimpleContainer slots = data.extraSlots;
        if (slot < 0 || slot >= slots.getContainerSize()) return;

        ItemStack inSlot = slots.getItem(slot);
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack carried = menu.getCarried();
        boolean right = button == 1;

        if (shift) {
            // Quick-move into the player's inventory; whatever doesn't fit stays.
            if (inSlot.isEmpty()) return;
            player.getInventory().add(inSlot);
        } else if (carried.isEmpty()) {
            // Pick up the whole stack (left) or half of it (right).
            if (inSlot.isEmpty()) return;
            menu.setCarried(inSlot.split(right ? (inSlot.getCount() + 1) / 2 : inSlot.getCount()));
        } else if (inSlot.isEmpty()) {
            // Put down the whole cursor stack (left) or one item (right).
            slots.setItem(slot, carried.split(right ? 1 : carried.getCount()));
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int put = Math.min(inSlot.getMaxStackSize() - inSlot.getCount(), right ? 1 : carried.getCount());
            if (put > 0) {
                inSlot.grow(put);
                carried.shrink(put);
            }
        } else if (!right) {
            // Different items: swap the slot and the cursor.
            slots.setItem(slot, carried);
            menu.setCarried(inSlot);
        }
        if (slots.getItem(slot).isEmpty()) slots.setItem(slot, ItemStack.EMPTY);
        if (menu.getCarried().isEmpty()) menu.setCarried(ItemStack.EMPTY);
        slots.setChanged();

        sendSync(player);
        ServerPlayNetworking.send(player, new CarriedItemSyncPacket(menu.getCarried().copy()));
    }
}
