package com.example;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Homemade Soup, ladled out of a soup cauldron (SoupCauldronInteractions). Feeds by its contents,
 * gives their effects and Defence Knowledge, and leaves the bowl behind.
 */
public class HomemadeSoupItem extends Item {
    private static final int DEFENCE_BUFF_DURATION_TICKS = 3600; // 3 minutes

    public HomemadeSoupItem(Properties properties) {
        super(properties);
    }

    /** A soup stack with these contents; its food value replaces the placeholder one. */
    public static ItemStack create(SoupContents contents) {
        ItemStack stack = new ItemStack(ModItems.HOMEMADE_SOUP);
        stack.set(ModDataComponents.SOUP_CONTENTS, contents);
        stack.set(DataComponents.FOOD, new FoodProperties(contents.nutrition(), contents.saturation(), false));
        return stack;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        SoupContents contents = stack.get(ModDataComponents.SOUP_CONTENTS);
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) {
            if (contents != null) {
                for (SoupContents.Effect effect : contents.effects()) effect.applyTo(entity);
            }
            ModMobEffects.applyExclusiveStatBuff(entity, ModMobEffects.DEFENCE_KNOWLEDGE, DEFENCE_BUFF_DURATION_TICKS, 0);
        }
        // Soups don't stack: the eaten one leaves its bowl (not in creative).
        if (entity instanceof Player player && player.getAbilities().instabuild) return result;
        return result.isEmpty() ? new ItemStack(Items.BOWL) : result;
    }
}
