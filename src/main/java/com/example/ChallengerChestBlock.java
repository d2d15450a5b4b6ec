package com.example;

import com.example.network.ModHud;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Challenger Chest: opening it (DORMANT) summons a wave of challengers; while they live (ACTIVE)
 * it stays shut and makes them glow; once they are all dead the block entity turns it into a
 * vanilla chest holding the reward. The chest itself is drawn by a Block Display.
 */
public class ChallengerChestBlock extends Block implements EntityBlock {
    public static final MapCodec<ChallengerChestBlock> CODEC = simpleCodec(ChallengerChestBlock::new);

    // Same footprint as a vanilla chest.
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 14, 15);

    public ChallengerChestBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    // The Block Display spawned by the block entity draws the chest.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChallengerChestBlockEntity(pos, state);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != ModBlockEntities.CHALLENGER_CHEST) return null;
        BlockEntityTicker<ChallengerChestBlockEntity> ticker = ChallengerChestBlockEntity::serverTick;
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof ChallengerChestBlockEntity chest)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ServerLevel serverLevel = (ServerLevel) level;
        switch (chest.getState()) {
            case DORMANT -> {
                if (player instanceof ServerPlayer serverPlayer) chest.trigger(serverLevel, serverPlayer);
            }
            case ACTIVE -> {
                // Still sealed: light up the challengers so they can be found.
                chest.glowChallengers(serverLevel);
                ModHud.show(player, "The chest is sealed — defeat every challenger to claim the reward.", 60);
            }
            case LOOTED -> player.openMenu(chest);
        }
        return InteractionResult.SUCCESS;
    }
}
