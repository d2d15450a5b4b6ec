/*
 * A standing torch block with flame particles that owns a MagicBlazeTorchBlockEntity. When the
 * game asks for a ticker, getTicker hands the request to the static ticker helper. The wall torch
 * calls that same helper, so both forms share one block entity type and one tick method,
 * MagicBlazeTorchBlockEntity::serverTick.
 */
package com.example;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Standing Magic Blaze Torch: smites nearby undead and heals passive creatures (see MagicBlazeTorchBlockEntity). */
public class MagicBlazeTorchBlock extends TorchBlock implements EntityBlock {
    /**
     * The registry uses this codec to rebuild the block from its properties, and codec() returns
     * it.
     */
    public static final MapCodec<MagicBlazeTorchBlock> CODEC = simpleCodec(MagicBlazeTorchBlock::new);

    public MagicBlazeTorchBlock(BlockBehaviour.Properties props) {
        super(ParticleTypes.FLAME, props);
    }

    @Override
    public MapCodec<? extends TorchBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicBlazeTorchBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return ticker(type);
    }

    /** Ticker shared by the standing and the wall torch. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> BlockEntityTicker<T> ticker(BlockEntityType<T> type) {
        // Any other block entity type gets null, which means no ticker. This identity check is
        // what makes the cast below hold, because only the torch's own type gets past it.
        if (type != ModBlockEntities.MAGIC_BLAZE_TORCH) return null;
        BlockEntityTicker<MagicBlazeTorchBlockEntity> ticker = MagicBlazeTorchBlockEntity::serverTick;
        // The cast only changes the generic parameter: type is MAGIC_BLAZE_TORCH here, so T is the
        // torch block entity.
        return (BlockEntityTicker<T>) ticker;
    }
}
