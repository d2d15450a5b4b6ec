/*
 * The wall-mounted torch keeps WallTorchBlock's placement and flame particles. It creates the same
 * MagicBlazeTorchBlockEntity as the standing torch and takes its ticker from
 * MagicBlazeTorchBlock.ticker, so both forms tick through the same method.
 */
package com.example;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Wall-mounted Magic Blaze Torch; its FACING (inherited from WallTorchBlock) places the flame. */
public class MagicBlazeTorchWallBlock extends WallTorchBlock implements EntityBlock {
    /**
     * This class has its own codec so that the registry rebuilds this class, and not the standing
     * torch, from its properties.
     */
    public static final MapCodec<MagicBlazeTorchWallBlock> CODEC = simpleCodec(MagicBlazeTorchWallBlock::new);

    public MagicBlazeTorchWallBlock(BlockBehaviour.Properties props) {
        super(ParticleTypes.FLAME, props);
    }

    @Override
    public MapCodec<? extends WallTorchBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicBlazeTorchBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The shared helper returns null for any block entity type other than the torch's.
        return MagicBlazeTorchBlock.ticker(type);
    }
}
