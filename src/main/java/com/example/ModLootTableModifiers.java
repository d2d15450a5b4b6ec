/*
 * Adds coin pools to vanilla chest loot tables, graded into three tiers. The three key sets are
 * built once when the class loads. initialize() registers a Fabric loot table modify listener that
 * checks each table's key against these sets and appends one or two extra pools. Common chests get
 * copper, uncommon chests get iron and gold, and rare chests get gold and emerald. Tables outside
 * all three sets, and tables from a source that is not built-in, are left unchanged.
 */
package com.example;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class ModLootTableModifiers {
	private static final Set<ResourceKey<LootTable>> TIER_COMMON = vanillaLootTables(
			"chests/simple_dungeon",
			"chests/abandoned_mineshaft",
			"chests/spawn_bonus_chest",
			"chests/igloo_chest",
			"chests/shipwreck_supply",
			"chests/pillager_outpost",
			"chests/underwater_ruin_small",
			"chests/underwater_ruin_big",
			"chests/ruined_portal",
			"chests/village/village_weaponsmith",
			"chests/village/village_toolsmith",
			"chests/village/village_armorer",
			"chests/village/village_butcher",
			"chests/village/village_cartographer",
			"chests/village/village_desert_house",
			"chests/village/village_plains_house",
			"chests/village/village_savanna_house",
			"chests/village/village_snowy_house",
			"chests/village/village_taiga_house",
			"chests/village/village_fisher",
			"chests/village/village_fletcher",
			"chests/village/village_mason",
			"chests/village/village_shepherd",
			"chests/village/village_tannery",
			"chests/village/village_temple"
	);

	private static final Set<ResourceKey<LootTable>> TIER_UNCOMMON = vanillaLootTables(
			"chests/desert_pyramid",
			"chests/jungle_temple",
			"chests/jungle_temple_dispenser",
			"chests/woodland_mansion",
			"chests/shipwreck_treasure",
			"chests/shipwreck_map",
			"chests/buried_treasure"
	);

	private static final Set<ResourceKey<LootTable>> TIER_RARE = vanillaLootTables(
			"chests/stronghold_corridor",
			"chests/stronghold_crossing",
			"chests/stronghold_library",
			"chests/nether_bridge",
			"chests/bastion_treasure",
			"chests/bastion_other",
			"chests/bastion_bridge",
			"chests/bastion_hoglin_stable",
			"chests/end_city_treasure",
			"chests/ancient_city",
			"chests/ancient_city_ice_box"
	);

	/**
	 * Every key is built in the "minecraft" namespace, so these sets never match mod tables; a
	 * repeated path collapses into one entry.
	 */
	private static Set<ResourceKey<LootTable>> vanillaLootTables(String... paths) {
		Set<ResourceKey<LootTable>> keys = new HashSet<>();
		for (String path : paths) {
			keys.add(ResourceKey.create(
					Registries.LOOT_TABLE,
					Identifier.fromNamespaceAndPath("minecraft", path)
			));
		}
		return keys;
	}

	public static void initialize() {
		LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
			// Stops here for tables whose source is not built-in, such as a table replaced by a
			// data pack, so those keep exactly their own contents.
			if (!source.isBuiltin()) {
				return;
			}
			// The three sets share no key, so each table gets pools from at most one tier.
			if (TIER_COMMON.contains(key)) {
				tableBuilder.pool(coinPool(ModItems.COPPER_COIN, 3, 8));
			} else if (TIER_UNCOMMON.contains(key)) {
				tableBuilder.pool(coinPool(ModItems.IRON_COIN, 2, 5));
				tableBuilder.pool(coinPool(ModItems.GOLD_COIN, 1, 2));
			} else if (TIER_RARE.contains(key)) {
				tableBuilder.pool(coinPool(ModItems.GOLD_COIN, 2, 4));
				tableBuilder.pool(coinPool(ModItems.EMERALD_COIN, 1, 3));
			}
		});
	}

	/**
	 * Each pool rolls once and yields one coin stack; for example coinPool(COPPER_COIN, 3, 8)
	 * gives a single stack of 3 to 8 copper coins. The pool is added beside the table's existing
	 * pools and does not replace other loot.
	 */
	private static LootPool coinPool(Item coin, int min, int max) {
		return LootPool.lootPool()
				.setRolls(ConstantValue.exactly(1.0f))
				.add(LootItem.lootTableItem(coin)
						.apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max))))
				.build();
	}
}
