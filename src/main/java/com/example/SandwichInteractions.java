/*
 * Handles building a sandwich as a block in the world. A sneaking player who holds bread and
 * clicks the top of a block places an empty sandwich above it. onClick, given the sandwich's block
 * entity, then routes each later click. Food adds a filling up to MAX_INGREDIENTS, and bread caps
 * the sandwich. An empty hand takes back the last filling, or with none left the bread and the
 * block. Any click on a capped sandwich turns it into a homemade sandwich item. World changes
 * happen only on the server, and the compute methods turn an ingredient list into nutrition,
 * saturation and stored effects.
 */
package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class SandwichInteractions {
	public static final int MAX_INGREDIENTS = 3;

	private static final float BASE_VALUE = 3.0f;
	private static final float INGREDIENT_SHARE = 0.5f;

	private SandwichInteractions() {}

	public static void register() {
		UseBlockCallback.EVENT.register(SandwichInteractions::onUseBlock);
	}

	/**
	 * Each failed check returns PASS, so other handlers and normal use still run; only a sneaking
	 * player with bread, clicking the top face of a block that is not a sandwich and has air above
	 * it, gets a sandwich placed.
	 */
	private static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		if (!player.isShiftKeyDown()) {
			return InteractionResult.PASS;
		}
		ItemStack stack = player.getItemInHand(hand);
		if (!stack.is(Items.BREAD)) {
			return InteractionResult.PASS;
		}
		if (level.getBlockState(hit.getBlockPos()).is(ModBlocks.SANDWICH)) {
			return InteractionResult.PASS;
		}
		if (hit.getDirection() != Direction.UP) {
			return InteractionResult.PASS;
		}
		BlockPos placeAt = hit.getBlockPos().relative(hit.getDirection());
		if (!level.getBlockState(placeAt).isAir()) {
			return InteractionResult.PASS;
		}
		// The client reports SUCCESS without changing anything; the block is placed and the bread
		// used up only on the server.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		level.setBlockAndUpdate(placeAt, ModBlocks.SANDWICH.defaultBlockState());
		level.playSound(null, placeAt, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0F, 1.2F);
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		return InteractionResult.SUCCESS;
	}

	public static InteractionResult onClick(
			Level level,
			BlockPos pos,
			SandwichBlockEntity sandwich,
			Player player,
			ItemStack stack,
			InteractionHand hand
	) {
		// Checked first, so a capped sandwich is picked up whatever the player holds, even bread
		// or food.
		if (sandwich.isCapped()) {
			return pickUp(level, pos, sandwich, player);
		}
		if (stack.is(Items.BREAD)) {
			return cap(level, pos, sandwich, player, stack);
		}
		if (stack.isEmpty()) {
			return removeLastOrCancel(level, pos, sandwich, player);
		}
		if (isValidIngredient(stack)) {
			return addIngredient(level, pos, sandwich, player, stack);
		}
		return InteractionResult.PASS;
	}

	private static InteractionResult addIngredient(Level level, BlockPos pos, SandwichBlockEntity sandwich, Player player,
			ItemStack stack) {
		// A full sandwich still returns SUCCESS, consuming the click; the message is sent only
		// from the server.
		if (!sandwich.canAddIngredient()) {
			if (!level.isClientSide()) {
				player.sendSystemMessage(Component.literal("§7This sandwich already has " + MAX_INGREDIENTS + " ingredients."));
			}
			return InteractionResult.SUCCESS;
		}
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// Only the item type is kept, as a registry holder; components on the held stack are not
		// stored with the filling.
		Holder<Item> item = BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem());
		sandwich.addIngredient(item);
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
		return InteractionResult.SUCCESS;
	}

	private static InteractionResult cap(Level level, BlockPos pos, SandwichBlockEntity sandwich, Player player,
			ItemStack stack) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		sandwich.cap();
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		level.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);
		return InteractionResult.SUCCESS;
	}

	private static InteractionResult pickUp(Level level, BlockPos pos, SandwichBlockEntity sandwich, Player player) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		ItemStack result = HomemadeSandwichItem.create(sandwich.toContents());
		// With a full inventory the sandwich is dropped at the player instead of being lost.
		if (!player.getInventory().add(result)) {
			player.drop(result, false);
		}
		level.removeBlock(pos, false);
		level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.8F, 1.3F);
		return InteractionResult.SUCCESS;
	}

	private static InteractionResult removeLastOrCancel(Level level, BlockPos pos, SandwichBlockEntity sandwich,
			Player player) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		// Empty-hand clicks undo in reverse order: each one removes the newest filling, and only
		// when none remain does a click return the base bread and remove the block.
		if (sandwich.hasIngredients()) {
			sandwich.removeLastIngredient()
					.ifPresent(item -> giveOrDrop(level, pos, player, new ItemStack(item.value())));
			level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5F, 0.7F);
			return InteractionResult.SUCCESS;
		}
		giveOrDrop(level, pos, player, new ItemStack(Items.BREAD));
		level.removeBlock(pos, false);
		level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.5F, 0.7F);
		return InteractionResult.SUCCESS;
	}

	private static void giveOrDrop(Level level, BlockPos pos, Player player, ItemStack stack) {
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
	}

	private static final Set<Item> DISALLOWED_FILLINGS = Set.of(
			Items.MUSHROOM_STEW,
			Items.RABBIT_STEW,
			Items.BEETROOT_SOUP,
			Items.SUSPICIOUS_STEW,
			Items.POTION,
			Items.SPLASH_POTION,
			Items.LINGERING_POTION
	);

	/**
	 * Rules in order: empty stacks and bread are refused, the mod's own soup and sandwich cannot
	 * be used as fillings, the listed items are refused, and anything left must carry a food
	 * component.
	 */
	public static boolean isValidIngredient(ItemStack stack) {
		if (stack.isEmpty() || stack.is(Items.BREAD)) {
			return false;
		}
		if (stack.is(ModItems.HOMEMADE_SOUP) || stack.is(ModItems.HOMEMADE_SANDWICH)) {
			return false;
		}
		if (DISALLOWED_FILLINGS.contains(stack.getItem())) {
			return false;
		}
		return stack.get(DataComponents.FOOD) != null;
	}

	/**
	 * Starts from BASE_VALUE and adds half of each ingredient's nutrition; fillings with nutrition
	 * 4 and 6 give 3 + 2 + 3 = 8.0, and an empty list gives 3.0. Items without a food component
	 * add nothing, and a repeated item counts each time.
	 */
	static float computeNutritionValue(List<Holder<Item>> ingredients) {
		float total = BASE_VALUE;
		for (Holder<Item> holder : ingredients) {
			FoodProperties food = holder.value().components().get(DataComponents.FOOD);
			if (food != null) {
				total += food.nutrition() * INGREDIENT_SHARE;
			}
		}
		return total;
	}

	/**
	 * Same scheme as nutrition, using each food's saturation value; a filling with saturation 2.4
	 * adds 1.2 to the base 3.0.
	 */
	static float computeSaturationValue(List<Holder<Item>> ingredients) {
		float total = BASE_VALUE;
		for (Holder<Item> holder : ingredients) {
			FoodProperties food = holder.value().components().get(DataComponents.FOOD);
			if (food != null) {
				total += food.saturation() * INGREDIENT_SHARE;
			}
		}
		return total;
	}

	/**
	 * Makes a fresh stack of each ingredient, so only default components are seen, then lets
	 * FoodEffectUtil.rollEffects choose effects with the given random source and converts each
	 * result to the stored form.
	 */
	static List<SoupContents.Effect> computeEffects(List<Holder<Item>> ingredients, RandomSource random) {
		List<ItemStack> stacks = new ArrayList<>(ingredients.size());
		for (Holder<Item> holder : ingredients) {
			stacks.add(new ItemStack(holder));
		}
		List<MobEffectInstance> rolled = FoodEffectUtil.rollEffects(stacks, random);
		List<SoupContents.Effect> stored = new ArrayList<>(rolled.size());
		for (MobEffectInstance instance : rolled) {
			stored.add(toStoredEffect(instance));
		}
		return stored;
	}

	private static SoupContents.Effect toStoredEffect(MobEffectInstance instance) {
		// An effect counts as hidden only when both its particles and its icon are off; only the
		// effect, duration, amplifier and this flag are kept.
		boolean hidden = !instance.isVisible() && !instance.showIcon();
		return new SoupContents.Effect(
				instance.getEffect(),
				instance.getDuration(),
				instance.getAmplifier(),
				hidden
		);
	}
}
