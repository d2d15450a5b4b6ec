/*
 * The block entity holds the ordered ingredient list and the capped flag. Both are stored through
 * a registry-name codec and a boolean, and sent to clients as the block entity's custom data.
 * Every mutator calls changed, which marks the entity dirty and asks the level to resend the
 * block, so clients receive the new data. toContents asks SandwichInteractions for nutrition,
 * saturation and rolled effects for the current list.
 */
package com.example;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Block entity of a sandwich under construction: the ingredients stacked on the bottom bread,
 * in order, and whether the top bread is on. Synced to clients so the renderer can draw the stack.
 */
public class SandwichBlockEntity extends BlockEntity {
	/**
	 * Each ingredient is stored by its item registry name, in a list that keeps stacking order.
	 */
	private static final Codec<List<Holder<Item>>> INGREDIENTS_CODEC = BuiltInRegistries.ITEM.holderByNameCodec().listOf();

	private final List<Holder<Item>> ingredients = new ArrayList<>();
	private boolean capped = false;

	public SandwichBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SANDWICH, pos, state);
	}

	public boolean isCapped() {
		return capped;
	}

	public boolean canAddIngredient() {
		// Once capped, nothing more can be added; before that, the count is limited by
		// SandwichInteractions.MAX_INGREDIENTS.
		return !capped && ingredients.size() < SandwichInteractions.MAX_INGREDIENTS;
	}

	public void addIngredient(Holder<Item> item) {
		// Adds past the limit or after capping are silently ignored, so callers check
		// canAddIngredient to tell the player why.
		if (!canAddIngredient()) return;
		ingredients.add(item);
		changed();
	}

	public void cap() {
		capped = true;
		changed();
	}

	/** The ingredients on the bottom bread, in stacking order. */
	public List<Holder<Item>> getIngredients() {
		// An immutable copy is returned, so callers cannot change the list without going through
		// changed().
		return List.copyOf(ingredients);
	}

	public boolean hasIngredients() {
		return !ingredients.isEmpty();
	}

	public Optional<Holder<Item>> removeLastIngredient() {
		if (ingredients.isEmpty()) return Optional.empty();
		// Ingredients come off the end, so the last one placed is removed first.
		Holder<Item> removed = ingredients.remove(ingredients.size() - 1);
		changed();
		return Optional.of(removed);
	}

	/** The finished sandwich: its ingredients with the nutrition, saturation and effects they give. */
	public SandwichContents toContents() {
		// With no level set, a fresh random source is used so that effects can still be rolled.
		RandomSource random = level != null ? level.getRandom() : RandomSource.create();
		return new SandwichContents(
				List.copyOf(ingredients),
				SandwichInteractions.computeNutritionValue(ingredients),
				SandwichInteractions.computeSaturationValue(ingredients),
				SandwichInteractions.computeEffects(ingredients, random));
	}

	private void changed() {
		setChanged();
		if (level != null) {
			// Flags 3 notify the neighbours and the clients. This makes the server resend the
			// block along with the packet from getUpdatePacket.
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("Ingredients", INGREDIENTS_CODEC, ingredients);
		output.putBoolean("Capped", capped);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// The list is cleared first, so loading into an existing object, as on a client update,
		// replaces the list instead of appending to it.
		ingredients.clear();
		// Absent data loads as an empty list, and an absent Capped loads as false.
		ingredients.addAll(input.read("Ingredients", INGREDIENTS_CODEC).orElse(List.of()));
		capped = input.getBooleanOr("Capped", false);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Only this entity's custom data (ingredients and capped) is sent, and loadAdditional
		// reads it on the client.
		return saveCustomOnly(registries);
	}
}
