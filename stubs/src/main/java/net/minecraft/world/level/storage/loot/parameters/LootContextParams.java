// Stand-in for Minecraft's LootContextParams: the loot parameters the mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    /** The entity the loot is for, e.g. the mob that died. */
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
    /** Where the roll happens, e.g. where the mob died. */
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>("origin");
    /** The damage that killed the mob. */
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = new LootContextParam<>("damage_source");
    /** The block entity of the block broken. */
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = new LootContextParam<>("block_entity");

    private LootContextParams() {
    }
}
