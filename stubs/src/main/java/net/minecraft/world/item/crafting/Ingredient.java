// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts, only kept.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.Item;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items));
    }
}
