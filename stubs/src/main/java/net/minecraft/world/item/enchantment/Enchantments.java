// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments the mod names, each in the enchantment registry with the items it goes on and its highest level (and Curse of Binding).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection", ItemTags.ARMOR_ENCHANTABLE, 4);
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness", ItemTags.SHARP_WEAPON_ENCHANTABLE, 5);
    public static final ResourceKey<Enchantment> POWER = key("power", ItemTags.BOW_ENCHANTABLE, 5);
    public static final ResourceKey<Enchantment> FLAME = key("flame", ItemTags.BOW_ENCHANTABLE, 1);

    static {
        key("binding_curse", ItemTags.EQUIPPABLE_ENCHANTABLE, 1); // a curse for /enchant to give
    }

    private Enchantments() {
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<Enchantment> key(String name, TagKey<Item> supportedItems, int maxLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
        // Registered as the vanilla data pack does, so registry lookups of these keys find them.
        net.minecraft.core.Registry.register((net.minecraft.core.Registry<Enchantment>)
                net.minecraft.core.registries.BuiltInRegistries.byKey(Registries.ENCHANTMENT), key, new Enchantment(supportedItems, maxLevel));
        return key;
    }
}
