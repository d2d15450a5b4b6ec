// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts; a stack matches if it is one of them.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }

    public boolean test(ItemStack stack) {
        return items.contains(stack.getItem());
    }
}
