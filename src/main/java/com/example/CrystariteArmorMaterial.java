/*
 * Holds one shared ArmorMaterial built at class load. It pairs per-slot defense values with
 * Netherite's repair tag and equip sound, plus a mod equipment asset key for the worn model.
 */
package com.example;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** Crystarite armor: Netherite upgraded in a Mana Well, about 1.2x as durable and tougher. */
public class CrystariteArmorMaterial {
    /** Netherite's 37 x 1.2. */
    public static final int BASE_DURABILITY = 44;

    /**
     * Arguments in order: base durability, defense per armor type, enchantability 15, equip sound,
     * toughness 3.5, knockback resistance 0.15, repair ingredient tag and asset key.
     */
    public static final ArmorMaterial INSTANCE = new ArmorMaterial(
            BASE_DURABILITY,
            Map.of(ArmorType.BOOTS, 3, ArmorType.LEGGINGS, 6, ArmorType.CHESTPLATE, 8, ArmorType.HELMET, 3),
            15,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            3.5F,
            0.15F,
            ItemTags.REPAIRS_NETHERITE_ARMOR,
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("adventurermod", "crystarite")));

    private CrystariteArmorMaterial() {}
}
