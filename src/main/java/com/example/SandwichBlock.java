/*
 * A sandwich block with a fixed low box shape, whose state lives in a SandwichBlockEntity. Clicks
 * with an item and clicks with an empty hand both go to SandwichInteractions.onClick along with
 * that block entity. The empty-hand path passes ItemStack.EMPTY and the main hand.
 */
package com.example;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A sandwich being built on a block: bread, up to 3 ingredients, then a bread cap (see SandwichInteractions). */
public class SandwichBlock extends Block implements EntityBlock {
	public static final MapCodec<SandwichBlock> CODEC = simpleCodec(SandwichBlock::new);

	/**
	 * The box is in pixels: 3 to 13 across both horizontal axes and 0 to 8 tall, making a 10x8x10
	 * box centred on the floor.
	 */
	private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 8, 13);

	public SandwichBlock(BlockBehaviour.Properties props) {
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

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SandwichBlockEntity(pos, state);
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hitResult) {
		// For an empty stack this returns TRY_WITH_EMPTY_HAND, so the game goes on to
		// useWithoutItem below.
		if (stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
		// When the block entity is missing or of another type, the click passes.
		if (level.getBlockEntity(pos) instanceof SandwichBlockEntity sandwich) {
			return SandwichInteractions.onClick(level, pos, sandwich, player, stack, hand);
		}
		return InteractionResult.PASS;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			Player player, BlockHitResult hitResult) {
		if (level.getBlockEntity(pos) instanceof SandwichBlockEntity sandwich) {
			// useWithoutItem receives no hand, so the main hand is passed along with an empty
			// stack.
			return SandwichInteractions.onClick(level, pos, sandwich, player, ItemStack.EMPTY, InteractionHand.MAIN_HAND);
		}
		return InteractionResult.PASS;
	}
}
