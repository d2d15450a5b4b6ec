/*
 * Loot function that stores a randomly rolled brooch on the item it generates. Its codec reads
 * only the shared condition fields, so a loot table entry needs no parameters beyond optional
 * conditions. When those conditions pass, run draws a BroochRoll from the loot context's random
 * source and sets it as the rolled brooch component.
 */
package com.example;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class RollBroochFunction extends LootItemConditionalFunction {
	public static final MapCodec<RollBroochFunction> CODEC = RecordCodecBuilder.mapCodec(instance ->
			commonFields(instance).apply(instance, RollBroochFunction::new)
	);

	protected RollBroochFunction(List<LootItemCondition> predicates) {
		super(predicates);
	}

	@Override
	public MapCodec<? extends LootItemConditionalFunction> codec() {
		return CODEC;
	}

	@Override
	protected ItemStack run(ItemStack stack, LootContext context) {
		RandomSource random = context.getRandom();
		BroochRoll roll = BroochGenerator.roll(random);
		// Replaces any rolled brooch value already on the stack, and returns the same stack rather
		// than a copy.
		stack.set(ModDataComponents.ROLLED_BROOCH, roll);
		return stack;
	}

	public static LootItemConditionalFunction.Builder<?> rollBrooch() {
		return simpleBuilder(RollBroochFunction::new);
	}
}
