// Stand-in for Minecraft's HopperMenu: a hopper's five slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HopperMenu extends AbstractContainerMenu {
    public static final int CONTAINER_SIZE = 5;
    private final Container hopper;

    public HopperMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(CONTAINER_SIZE));
    }

    public HopperMenu(int containerId, Inventory playerInventory, Container hopper) {
        // Minecraft checks that the hopper has five slots and calls its startOpen for the player;
        // this stub does neither.
        super(MenuType.HOPPER, containerId);
        this.hopper = hopper;
        for (int i = 0; i < CONTAINER_SIZE; i++) {
            addSlot(new Slot(hopper, i, 44 + i * 18, 20));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 8 + i % 9 * 18, 51 + (i / 9 - 1) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 8 + i * 18, 109));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return hopper.stillValid(player);
    }

    /** The hopper's slots go to the player's inventory (filled from the end) and the player's into the hopper. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack before = slot.getItem().copy();
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || !(index < CONTAINER_SIZE ? moveItemStackTo(stack, CONTAINER_SIZE, slots.size(), true)
                : moveItemStackTo(stack, 0, CONTAINER_SIZE, false))) {
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }
}
