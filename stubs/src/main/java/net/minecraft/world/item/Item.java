// Stand-in for Minecraft's Item: an item kind with its default components; using it runs its overridable hooks.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.level.Level;

public class Item {
    private final DataComponentMap components;
    private final int maxStackSize;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.maxStackSize = properties.maxStackSize;
    }

    /** The components every stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    int maxStackSize() {
        return maxStackSize;
    }

    /** Using the item in the air. A consumable the user may eat now answers CONSUME; then the game finishes using it. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.has(DataComponents.CONSUMABLE)) {
            return InteractionResult.PASS;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && !food.canAlwaysEat() && !player.getFoodData().needsFood()) {
            return InteractionResult.FAIL;
        }
        return InteractionResult.CONSUME;
    }

    /** Using the item on a block. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Eating or drinking is done: feeds a player, applies the consume effects and uses up one item. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) {
            return stack;
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player player) {
            player.getFoodData().eat(food);
        }
        if (!level.isClientSide()) {
            for (ConsumeEffect effect : consumable.onConsumeEffects()) {
                effect.apply(level, stack, entity);
            }
        }
        stack.shrink(1);
        return stack;
    }

    /** Clicking this carried stack onto a slot; true when the item handled it. */
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip is built with; nothing the mod reads. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private int maxStackSize = 64;

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties durability(int maxDamage) {
            maxStackSize = 1;
            components.set(DataComponents.MAX_DAMAGE, maxDamage);
            return component(DataComponents.DAMAGE, 0);
        }

        /** Rarity, fire resistance, enchantability and the id only change what the game shows; not kept. */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties enchantable(int value) {
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            return this;
        }

        public Properties repairable(Item repairItem) {
            return component(DataComponents.REPAIRABLE, new Repairable(repairItem));
        }

        /** Food: also makes the item consumable, as eating is. */
        public Properties food(FoodProperties food) {
            components.set(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, Consumable.builder().build());
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }
    }
}
