/*
 * Registers the denizen shop menu type as "adventurermod:denizen_shop" when the class loads,
 * building menus through the DenizenShopMenu constructor under the vanilla feature flag set;
 * initialize() only forces that load.
 */
package com.example;

import com.example.menu.DenizenShopMenu;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class ModMenuTypes {
	private ModMenuTypes() {}

	public static final MenuType<DenizenShopMenu> DENIZEN_SHOP = Registry.register(
			BuiltInRegistries.MENU,
			Identifier.fromNamespaceAndPath("adventurermod", "denizen_shop"),
			new MenuType<>(DenizenShopMenu::new, FeatureFlags.VANILLA_SET)
	);

	public static void initialize() {
	}
}
