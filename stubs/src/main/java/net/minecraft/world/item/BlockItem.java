// Stand-in for Minecraft's BlockItem: an item that places its block on the face it is used on.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** The block to place for this use. */
    protected Block blockFor(UseOnContext context) {
        return block;
    }

    /** Places the block's default state beside the clicked face when that spot is air, handing the item's components to its block entity; uses up one item. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        level.setBlockAndUpdate(pos, blockFor(context).defaultBlockState());
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntity.applyComponentsFromItemStack(context.getItemInHand());
        }
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
