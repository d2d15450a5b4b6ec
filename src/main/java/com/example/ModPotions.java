package com.example;

/**
 * Potions of the mod. Mana potions are items of their own (ManaPotionItem), brewed by
 * ModBrewingRecipes, so no Potion is registered here.
 */
public class ModPotions {
    /**
     * Holds only a static entry point, so it is never instantiated.
     */
    private ModPotions() {}

    public static void initialize() {
        // Intentionally empty; kept as the start point called before ModMobEffects.
    }
}
