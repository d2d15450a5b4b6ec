// Stand-in for Minecraft's LootContextParams: the loot parameters the mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class LootContextParams {
    /** The entity the loot is for, e.g. the mob that died. */
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
    /** The block entity of the block broken. */
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = new LootContextParam<>("block_entity");

    private LootContextParams() {
    }
}
