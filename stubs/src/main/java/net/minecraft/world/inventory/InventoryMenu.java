// Stand-in for Minecraft's InventoryMenu: the player's own menu with the game's slots; its 2x2 crafting grid and result take nothing (no recipes here).
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/** Slots: 0 crafting result, 1-4 crafting grid, 5-8 armour (head to feet), 9-35 inventory, 36-44 hotbar, 45 off hand. */
public class InventoryMenu extends AbstractContainerMenu {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        Container crafting = new SimpleContainer(5);
        addSlot(new CraftingSlot(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) {
            addSlot(new CraftingSlot(crafting, 1 + i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new ArmorSlot(inventory, 39 - i, 8, 8 + i * 18, ARMOR[i]));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** No shift-click moves here. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Minecraft's player menu moves shift-clicked stacks between armour, off hand, inventory
        // and hotbar; this stub moves nothing and returns EMPTY.
        return ItemStack.EMPTY;
    }

    private static final class CraftingSlot extends Slot {
        CraftingSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        /**
         * Here the four grid slots refuse every item as well; in Minecraft only the result slot
         * refuses placement and the 2x2 grid takes any item.
         */
        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /** An armour slot takes one item that is worn in its equipment slot. */
    private static final class ArmorSlot extends Slot {
        private final EquipmentSlot equipmentSlot;

        ArmorSlot(Container container, int slot, int x, int y, EquipmentSlot equipmentSlot) {
            super(container, slot, x, y);
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
            return equippable != null && equippable.slot() == equipmentSlot;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }
}
