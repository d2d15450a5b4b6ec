// Stand-in for Minecraft's AbstractContainerMenu: slots, data values and the carried stack; clicks move stacks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** The client's copy of this server menu, which its changes are sent to; null while none is open. */
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 inventory slots in rows from (left, top), then the hotbar 58 below. */
    protected void addStandardInventorySlots(Container playerInventory, int left, int top) {
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(playerInventory, i < 27 ? i + 9 : i - 27, left + i % 9 * 18, i < 27 ? top + i / 9 * 18 : top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click on a slot: returns a copy of what moved, or EMPTY when nothing did. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** Stand-in hook for the client opening its copy of this server menu: the copy gets this menu's changes from now on. */
    public void standin$setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** Sends what changed to the client's copy, as the game's slot, cursor and data packets do: copies of changed stacks and values. */
    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(remote.slots.get(i).getItem(), stack)) {
                remote.slots.get(i).set(stack.copy());
            }
        }
        if (!ItemStack.matches(remote.carried, carried)) {
            remote.carried = carried.copy();
        }
        for (int k = 0; k < dataSlots.size(); k++) {
            for (int j = 0; j < dataSlots.get(k).getCount(); j++) {
                remote.dataSlots.get(k).set(j, dataSlots.get(k).get(j));
            }
        }
    }

    /** The menu closes: on the server the carried stack goes back to the player's inventory, or is dropped. */
    public void removed(Player player) {
        if (!player.level().isClientSide() && !carried.isEmpty()) {
            if (!player.getInventory().add(carried)) {
                player.drop(carried, false);
            }
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (-999: outside the menu): picks up, puts down, swaps or shift-moves stacks. */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (input == ContainerInput.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotIndex);
            while (!moved.isEmpty() && ItemStack.isSameItemSameComponents(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotIndex);
            }
            return;
        }
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        ItemStack inSlot = slot.getItem();
        if (!carried.isEmpty() && carried.getItem().overrideStackedOnOther(carried, slot, action, player)) {
            return;
        }
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                slot.set(carried.split(Math.min(amount, slot.getMaxStackSize(carried))));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = action == ClickAction.PRIMARY ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.remove(amount);
                slot.onTake(player, carried);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = action == ClickAction.PRIMARY ? carried.getCount() : 1;
                    int moved = Math.min(amount, slot.getMaxStackSize(carried) - inSlot.getCount());
                    if (moved > 0) {
                        inSlot.grow(moved);
                        carried.shrink(moved);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.set(carried);
                    carried = previous;
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Moves as much of {@code stack} as fits into slots {@code start}..{@code end - 1}; true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                int limit = slot.getMaxStackSize(stack);
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int count = Math.min(stack.getCount(), limit - inSlot.getCount());
                    if (count > 0) {
                        inSlot.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
