// Stand-in for Minecraft's BrewingStandMenu: the stand's three bottle slots, ingredient and fuel slots above the player's inventory, and its brew time and fuel.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BrewingStandMenu extends AbstractContainerMenu {
    private static final int STAND_SLOTS = 5;
    private final Container brewingStand;

    /** The client's copy, built when the server opens the menu. */
    public BrewingStandMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(STAND_SLOTS), new SimpleContainerData(2));
    }

    public BrewingStandMenu(int containerId, Inventory playerInventory, Container brewingStand, ContainerData brewingStandData) {
        super(MenuType.BREWING_STAND, containerId);
        this.brewingStand = brewingStand;
        addSlot(new StandSlot(brewingStand, 0, 56, 51));
        addSlot(new StandSlot(brewingStand, 1, 79, 58));
        addSlot(new StandSlot(brewingStand, 2, 102, 51));
        addSlot(new StandSlot(brewingStand, 3, 79, 17));
        addSlot(new StandSlot(brewingStand, 4, 17, 17));
        addDataSlots(brewingStandData);
        addStandardInventorySlots(playerInventory, 8, 84);
    }

    @Override
    public boolean stillValid(Player player) {
        return brewingStand.stillValid(player);
    }

    /** The stand's slots go to the player's inventory; the player's go to the fuel slot, else the bottle and ingredient slots that take them. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = slots.get(index).getItem();
        ItemStack before = stack.copy();
        boolean moved = index < STAND_SLOTS ? moveItemStackTo(stack, STAND_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 4, STAND_SLOTS, false) || moveItemStackTo(stack, 0, 4, false);
        slots.get(index).setChanged();
        return moved ? before : ItemStack.EMPTY;
    }

    /** A slot of the stand: takes what the stand takes there, one bottle to a bottle slot. */
    private static final class StandSlot extends Slot {
        private final int standSlot;

        StandSlot(Container brewingStand, int slot, int x, int y) {
            super(brewingStand, slot, x, y);
            this.standSlot = slot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return container.canPlaceItem(standSlot, stack);
        }

        @Override
        public int getMaxStackSize() {
            return standSlot < 3 ? 1 : super.getMaxStackSize();
        }
    }
}
