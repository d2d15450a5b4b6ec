package com.example;

import net.fabricmc.fabric.api.registry.FabricBrewingRecipeRegistryBuilder;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Brewing-stand infusions: Crystallized Rotten Flesh into any potion or water bottle makes a
 * Basic Mana Potion; a Blazing Crystal into a Refined Mana Potion makes an Advanced one.
 * (Refining Basic into Refined is done with an Amethyst Shard in the inventory, ManaPotionItem.)
 */
public class ModBrewingRecipes {
    private ModBrewingRecipes() {}

    public static void register() {
        FabricBrewingRecipeRegistryBuilder.BUILD.register(builder -> {
            builder.addContainer(ModItems.REFINED_MANA_POTION);
            builder.registerItemRecipe(Items.POTION, Ingredient.of(ModItems.CRYSTALLIZED_ROTTEN_FLESH), ModItems.BASIC_MANA_POTION);
            builder.registerItemRecipe(ModItems.REFINED_MANA_POTION, Ingredient.of(ModItems.BLAZING_CRYSTAL), ModItems.ADVANCED_MANA_POTION);
        });
    }
}
