package com.example;

import net.minecraft.core.Direction;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;

/** Places the standing Magic Blaze Torch on floors and the wall one on walls, like a torch. */
public class MagicBlazeTorchItem extends StandingAndWallBlockItem {
    public MagicBlazeTorchItem(Block standing, Block wall, Properties properties) {
        super(standing, wall, Direction.DOWN, properties);
    }
}
