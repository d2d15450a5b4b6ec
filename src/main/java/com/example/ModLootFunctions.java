/*
 * Registers the roll_brooch loot function type under the "adventurermod" namespace and maps it to
 * RollBroochFunction.CODEC, so loot tables can decode it; the registration runs when the class
 * loads, and initialize() only forces that load.
 */
package com.example;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

public class ModLootFunctions {
	public static final MapCodec<RollBroochFunction> ROLL_BROOCH = register(
			"roll_brooch",
			RollBroochFunction.CODEC
	);

	private static <T extends LootItemFunction> MapCodec<T> register(String name, MapCodec<T> codec) {
		return Registry.register(
				BuiltInRegistries.LOOT_FUNCTION_TYPE,
				Identifier.fromNamespaceAndPath("adventurermod", name),
				codec
		);
	}

	public static void initialize() {
		// Intentionally empty; class-loading triggers registrations above.
	}
}
