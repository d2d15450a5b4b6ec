// Stand-in for Minecraft's BlockEntityRenderState: plain fields a block entity renderer fills each frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public int lightCoords;
}
