package com.example;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LevelEvent;

/** Crystallized Bone Meal: one use fertilizes the clicked block and the eight around it (3x3). */
public class CrystallizedBoneMealItem extends Item {
    public CrystallizedBoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos center = context.getClickedPos();
        boolean grew = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                // A spare stack: growCrop uses one item per block, this item is used once per click.
                if (BoneMealItem.growCrop(new ItemStack(this), level, pos)) {
                    grew = true;
                    if (!level.isClientSide()) level.levelEvent(LevelEvent.PARTICLES_AND_SOUND_PLANT_GROWTH, pos, 15);
                }
            }
        }
        if (!grew) return InteractionResult.PASS;
        if (!level.isClientSide() && (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild)) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
