// Stand-in for Minecraft's BlockEntityRendererProvider: the type of a block entity renderer factory; no renderer exists yet.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity, S> {
}
