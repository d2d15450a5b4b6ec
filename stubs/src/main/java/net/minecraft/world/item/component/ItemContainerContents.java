// Stand-in for Minecraft's ItemContainerContents component: the stacks stored inside an item, slot by slot.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

/**
 * Holds copies of an item's stacks by slot index, with trailing empty slots trimmed off; the codec
 * writes only non-empty slots with their index (0 to 255) and decodes by padding with empties up
 * to the highest slot. Unlike the game's class, it does not override equals, so two components
 * holding equal stacks compare unequal.
 */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** A list of {@code {slot, item}} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = SlotStack.CODEC.listOf()
            .xmap(ItemContainerContents::fromSlots, ItemContainerContents::asSlots);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks; trailing empty slots are dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) {
            size--;
        }
        List<ItemStack> copies = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            copies.add(stacks.get(i).copy());
        }
        return size == 0 ? EMPTY : new ItemContainerContents(copies);
    }

    /** Copies the stored stacks into the slots of {@code target}, emptying the rest. */
    public void copyInto(List<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public Stream<ItemStack> allItemsCopyStream() {
        return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy);
    }

    private static ItemContainerContents fromSlots(List<SlotStack> slots) {
        int size = slots.stream().mapToInt(s -> s.slot() + 1).max().orElse(0);
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            stacks.add(ItemStack.EMPTY);
        }
        slots.forEach(s -> stacks.set(s.slot(), s.item()));
        return fromItems(stacks);
    }

    private List<SlotStack> asSlots() {
        List<SlotStack> slots = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                slots.add(new SlotStack(i, items.get(i)));
            }
        }
        return slots;
    }

    private record SlotStack(int slot, ItemStack item) {
        static final Codec<SlotStack> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(SlotStack::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(SlotStack::item)
        ).apply(i, SlotStack::new));
    }
}
