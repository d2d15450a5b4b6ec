// Stand-in for Minecraft's PotionBrewing: the brewing recipes registered while it is built; no brewing stand runs them.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

public final class PotionBrewing {
    private PotionBrewing() {
    }

    /** Collects containers and item recipes; Fabric's recipe registration hands it to the mod. */
    public static final class Builder {
        private final List<Item> containers = new ArrayList<>();
        private final List<ItemMix> itemMixes = new ArrayList<>();

        public void addContainer(Item container) {
            containers.add(container);
        }

        /** Brewing {@code ingredient} into {@code input} gives {@code output}. */
        public void registerItemRecipe(Item input, Ingredient ingredient, Item output) {
            itemMixes.add(new ItemMix(input, ingredient, output));
        }
    }

    record ItemMix(Item input, Ingredient ingredient, Item output) {
    }
}
