// Stand-in for Minecraft's BoneMealItem: nothing grows here, so fertilizing never succeeds.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    /** Grows the crop at {@code pos} using up one item; the stand-in has no growing blocks and returns false. */
    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        return false;
    }
}
