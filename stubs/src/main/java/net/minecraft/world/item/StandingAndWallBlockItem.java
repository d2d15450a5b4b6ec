// Stand-in for Minecraft's StandingAndWallBlockItem: places the standing block on tops, the wall block on sides.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class StandingAndWallBlockItem extends BlockItem {
    private final Block wallBlock;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Direction attachmentDirection,
                                    Properties properties) {
        super(block, properties);
        this.wallBlock = wallBlock;
    }

    @Override
    protected Block blockFor(UseOnContext context) {
        return context.getClickedFace() == Direction.UP ? getBlock() : wallBlock;
    }
}
