// Stand-in for Minecraft's PotionBrewing: the containers and item recipes built when the server starts, and mixing by them.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.registry.FabricBrewingRecipeRegistryBuilder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public final class PotionBrewing {
    private final List<Item> containers;
    private final List<ItemMix> itemMixes;

    private PotionBrewing(List<Item> containers, List<ItemMix> itemMixes) {
        this.containers = List.copyOf(containers);
        this.itemMixes = List.copyOf(itemMixes);
    }

    /** The vanilla bottles as containers, then what mods add through Fabric's BUILD event (Fabric hooks in here). */
    public static PotionBrewing bootstrap() {
        Builder builder = new Builder();
        builder.addContainer(Items.POTION);
        builder.addContainer(Items.SPLASH_POTION);
        builder.addContainer(Items.LINGERING_POTION);
        FabricBrewingRecipeRegistryBuilder.BUILD.invoker().build(builder);
        return builder.build();
    }

    public boolean isContainer(ItemStack stack) {
        return containers.contains(stack.getItem());
    }

    /** Whether some mix takes this as its ingredient. */
    public boolean isIngredient(ItemStack stack) {
        return itemMixes.stream().anyMatch(mix -> mix.ingredient().test(stack));
    }

    public boolean hasMix(ItemStack potion, ItemStack ingredient) {
        return mix(ingredient, potion) != potion;
    }

    /** Brewing {@code ingredient} into {@code potion}: the recipe's output, or {@code potion} itself when none fits. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        if (isContainer(potion)) {
            for (ItemMix mix : itemMixes) {
                if (potion.is(mix.input()) && mix.ingredient().test(ingredient)) {
                    return new ItemStack(mix.output());
                }
            }
        }
        return potion;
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

        public PotionBrewing build() {
            return new PotionBrewing(containers, itemMixes);
        }
    }

    record ItemMix(Item input, Ingredient ingredient, Item output) {
    }
}
