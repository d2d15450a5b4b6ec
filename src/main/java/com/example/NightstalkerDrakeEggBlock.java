/*
 * Drives a hatch timer through the HATCH block state property and the scheduled-tick queue.
 * Placing the egg schedules the first tick. Each tick below the last stage advances HATCH by one
 * and schedules the next. The tick at the last stage removes the block and spawns the baby drake,
 * so the egg's whole progress lives in its state value plus one pending tick.
 */
package com.example;

import com.example.entity.ModEntityTypes;
import com.example.entity.NightstalkerDrakeEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Nightstalker Drake Egg, laid by breeding two drakes with Pork (or bought from a Denizen).
 * Once placed it cracks twice, one stage every {@link #STAGE_TICKS}, then hatches a baby drake
 * tamed to the nearest player within {@link #OWNER_RANGE} blocks (wild if nobody is near).
 */
public class NightstalkerDrakeEggBlock extends Block {
    public static final MapCodec<NightstalkerDrakeEggBlock> CODEC = simpleCodec(NightstalkerDrakeEggBlock::new);
    public static final IntegerProperty HATCH = BlockStateProperties.HATCH;

    /**
     * HATCH goes 0, 1, 2 and the tick at 2 hatches, so three scheduled ticks of 6000 each pass
     * between placing and hatching, 18000 ticks in total.
     */
    private static final int MAX_HATCH = 2;
    private static final int STAGE_TICKS = 6000; // 5 minutes per stage
    private static final double OWNER_RANGE = 16.0;
    /**
     * Block.box takes pixel units, giving a 10 by 14 by 10 pixel egg centered on the block's
     * floor.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 14, 13);

    public NightstalkerDrakeEggBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(this.stateDefinition.any().setValue(HATCH, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HATCH);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The oldState check skips the stage changes made by tick's own setBlock, which still
        // count as placements of this block, so only a fresh placement starts the timer.
        if (!level.isClientSide() && !oldState.is(this)) {
            level.scheduleTick(pos, this, STAGE_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int hatch = state.getValue(HATCH);
        float pitch = 0.9F + random.nextFloat() * 0.2F;
        if (hatch < MAX_HATCH) {
            level.playSound(null, pos, SoundEvents.SNIFFER_EGG_CRACK, SoundSource.BLOCKS, 0.7F, pitch);
            // Flag 2 sends the new state to clients without a neighbour update; onPlace does not
            // reschedule here, so the next line must.
            level.setBlock(pos, state.setValue(HATCH, hatch + 1), 2);
            level.scheduleTick(pos, this, STAGE_TICKS);
            return;
        }
        level.playSound(null, pos, SoundEvents.SNIFFER_EGG_HATCH, SoundSource.BLOCKS, 0.7F, pitch);
        // The egg is removed before the drake is created, so if creation returns null the egg is
        // gone with no drake spawned.
        level.removeBlock(pos, false);
        NightstalkerDrakeEntity baby = ModEntityTypes.NIGHTSTALKER_DRAKE.create(level, EntitySpawnReason.BREEDING);
        if (baby == null) return;
        baby.setBaby(true);
        baby.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // The search is centered on the middle of the block at its base height and reaches 16
        // blocks; a null result leaves the baby untamed.
        Player owner = level.getNearestPlayer(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, OWNER_RANGE, false);
        if (owner != null) {
            baby.tame(owner);
        }
        level.addFreshEntity(baby);
    }
}
