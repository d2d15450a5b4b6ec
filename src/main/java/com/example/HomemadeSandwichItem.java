package com.example;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Homemade Sandwich, picked up from a finished sandwich block (SandwichInteractions). Feeds by its
 * contents, gives their effects and Strength Knowledge.
 */
public class HomemadeSandwichItem extends Item {
    private static final int STRENGTH_BUFF_DURATION_TICKS = 3600; // 3 minutes

    public HomemadeSandwichItem(Properties properties) {
        super(properties);
    }

    /** A sandwich stack with these contents; its food value replaces the placeholder one. */
    public static ItemStack create(SandwichContents contents) {
        ItemStack stack = new ItemStack(ModItems.HOMEMADE_SANDWICH);
        stack.set(ModDataComponents.SANDWICH_CONTENTS, contents);
        stack.set(DataComponents.FOOD, new FoodProperties(Math.round(contents.nutrition()), contents.saturationValue(), false));
        return stack;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        SandwichContents contents = stack.get(ModDataComponents.SANDWICH_CONTENTS);
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) {
            if (contents != null) {
                for (SoupContents.Effect effect : contents.effects()) effect.applyTo(entity);
            }
            ModMobEffects.applyExclusiveStatBuff(entity, ModMobEffects.STRENGTH_KNOWLEDGE, STRENGTH_BUFF_DURATION_TICKS, 0);
        }
        return result;
    }
}
