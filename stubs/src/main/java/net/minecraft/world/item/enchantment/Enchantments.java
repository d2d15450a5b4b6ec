// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments the mod names, each in the enchantment registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> FLAME = key("flame");

    private Enchantments() {
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<Enchantment> key(String name) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        // Registered as the vanilla data pack does, so registry lookups of these keys find them.
        net.minecraft.core.Registry.register((net.minecraft.core.Registry<Enchantment>)
                net.minecraft.core.registries.BuiltInRegistries.byKey(Registries.ENCHANTMENT), key, new Enchantment());
        return key;
    }
}
