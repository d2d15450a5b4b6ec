// Stand-in for Minecraft's Display entities: what they show and how it is placed; nothing is drawn.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Settings are kept in plain fields, not in synched entity data as the game's Display keeps them,
 * so no client receives them, nothing reads them back and no interpolation runs.
 */
public abstract class Display extends Entity {
    private Transformation transformation;
    private int interpolationDelay;
    private int interpolationDuration;
    private BillboardConstraints billboard = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setTransformationInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }

    public void setTransformationInterpolationDuration(int ticks) {
        interpolationDuration = ticks;
    }

    public void setBillboardConstraints(BillboardConstraints billboard) {
        this.billboard = billboard;
    }

    public enum BillboardConstraints {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setItemStack(ItemStack stack) {
            itemStack = stack;
        }

        public void setItemTransform(ItemDisplayContext context) {
            itemTransform = context;
        }
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState;

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setBlockState(BlockState state) {
            blockState = state;
        }
    }
}
