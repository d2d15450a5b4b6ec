// Stand-in for Minecraft's HopperBlockEntity: five slots; one item at a time goes out into the container faced and in from the container above, then 8 ticks of cooldown.
package net.minecraft.world.level.block.entity;

import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BaseContainerBlockEntity {
    private static final int MOVE_ITEM_SPEED = 8;

    private NonNullList<ItemStack> items = NonNullList.withSize(HopperMenu.CONTAINER_SIZE, ItemStack.EMPTY);
    private int cooldownTime;

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.hopper");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new HopperMenu(containerId, inventory, this);
    }

    /**
     * Each tick, once the cooldown is over: one item out into the container the hopper faces (through the face
     * turned to it), then, unless every slot is full, one in from the container above (through its bottom face);
     * a move starts the cooldown.
     */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        // Unlike the game, the hopper's redstone-disabled state is never checked, so a powered
        // hopper still moves items.
        if (--hopper.cooldownTime > 0) {
            return;
        }
        hopper.cooldownTime = 0;
        Direction facing = state.getValue(HopperBlock.FACING);
        boolean moved = level.getBlockEntity(pos.relative(facing)) instanceof Container target
                && IntStream.range(0, hopper.items.size()).anyMatch(i -> moveOne(hopper, i, target, facing.getOpposite()));
        boolean full = hopper.items.stream().allMatch(s -> !s.isEmpty() && s.getCount() >= s.getMaxStackSize());
        // Only a container above is pulled from; unlike the game, item entities lying above are
        // not picked up.
        if (!full && level.getBlockEntity(pos.above()) instanceof Container source) {
            moved |= IntStream.of(slots(source, Direction.DOWN)).anyMatch(i -> (!(source instanceof WorldlyContainer worldly)
                    || worldly.canTakeItemThroughFace(i, source.getItem(i), Direction.DOWN)) && moveOne(source, i, hopper, null));
        }
        if (moved) {
            hopper.cooldownTime = MOVE_ITEM_SPEED;
            hopper.setChanged();
        }
    }

    /**
     * Moves one item of {@code from}'s slot into the first slot of {@code to} that takes it (a worldly container's, through {@code face}).
     * As in the game, the item is taken out first; when no slot takes it, the stack is set back into the slot it came from.
     */
    private static boolean moveOne(Container from, int slot, Container to, Direction face) {
        ItemStack stack = from.getItem(slot);
        if (stack.isEmpty()) {
            return false;
        }
        int count = stack.getCount();
        ItemStack one = from.removeItem(slot, 1);
        for (int i : slots(to, face)) {
            ItemStack there = to.getItem(i);
            if (!to.canPlaceItem(i, one) || to instanceof WorldlyContainer worldly && !worldly.canPlaceItemThroughFace(i, one, face)) {
                continue;
            }
            if (there.isEmpty()) {
                to.setItem(i, one);
            } else if (ItemStack.isSameItemSameComponents(there, one) && there.getCount() < Math.min(there.getMaxStackSize(), to.getMaxStackSize())) {
                there.grow(1);
            } else {
                continue;
            }
            to.setChanged();
            return true;
        }
        stack.setCount(count);
        if (count == 1) {
            from.setItem(slot, stack);
        }
        return false;
    }

    /** A worldly container's slots for that face; every slot of another container. */
    private static int[] slots(Container container, Direction face) {
        return container instanceof WorldlyContainer worldly ? worldly.getSlotsForFace(face) : IntStream.range(0, container.getContainerSize()).toArray();
    }
}
