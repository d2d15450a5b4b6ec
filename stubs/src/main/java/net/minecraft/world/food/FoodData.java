// Stand-in for Minecraft's FoodData: a player's food level and saturation, changed by eating and used up by exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(MAX_FOOD, foodLevel));
    }

    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    /** Eats {@code nutrition} food with saturation {@code nutrition * saturationModifier * 2}, as the game counts it. */
    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0f);
    }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.min(MAX_FOOD, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + saturation);
    }

    public void addExhaustion(float exhaustion) {
        exhaustionLevel += exhaustion;
    }

    /** Each server tick of the player: 4 exhaustion take one saturation, or one food once saturation is gone (no healing or starving here). */
    public void tick() {
        if (exhaustionLevel >= 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0.0f) {
                saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }
}
