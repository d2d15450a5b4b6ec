// Stand-in for Minecraft's player Inventory: 36 slots (hotbar 0-8 first), then the worn equipment at 36-40, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    private static final int SIZE = 36;
    /** Slots 36-40 are the player's equipment, as in the game: feet, legs, chest, head, then the off hand. */
    private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final int selected = 0;

    public Inventory(Player player) {
        super(SIZE);
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    @Override
    public int getContainerSize() {
        return SIZE + EQUIPMENT.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= SIZE && slot < getContainerSize() ? player.getItemBySlot(EQUIPMENT[slot - SIZE]) : super.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= SIZE) {
            player.setItemSlot(EQUIPMENT[slot - SIZE], stack);
        } else {
            super.setItem(slot, stack);
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < SIZE) {
            return super.removeItem(slot, amount);
        }
        ItemStack taken = getItem(slot).split(amount);
        if (getItem(slot).isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    /**
     * Puts a stack into the 36 inventory slots: first onto stacks of the same item and components, then into
     * empty slots. The given stack shrinks by what was placed; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack existing = getItem(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) {
                setItem(i, stack.split(stack.getMaxStackSize()));
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player && player.isAlive();
    }
}
