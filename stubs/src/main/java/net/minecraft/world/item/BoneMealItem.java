// Stand-in for Minecraft's BoneMealItem: fertilizing grows crops (the only bonemealable blocks here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    /** Grows the crop at {@code pos} using up one item; false when nothing there can grow. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CropBlock crop) || crop.isMaxAge(state)) {
            return false;
        }
        if (level instanceof ServerLevel) {
            crop.growCrops(level, pos, state);
            stack.shrink(1);
        }
        return true;
    }
}
