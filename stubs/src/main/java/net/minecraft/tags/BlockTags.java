// Stand-in for Minecraft's BlockTags: the block tags the mod names (no mining here, so no members are needed).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = TagKey.vanilla(Registries.BLOCK, "incorrect_for_netherite_tool");

    private BlockTags() {
    }
}
