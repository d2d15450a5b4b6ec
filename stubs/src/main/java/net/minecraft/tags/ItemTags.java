// Stand-in for Minecraft's ItemTags: the item tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.vanilla(Registries.ITEM, "swords",
            "wooden_sword", "stone_sword", "copper_sword", "golden_sword", "iron_sword", "diamond_sword", "netherite_sword");
    public static final TagKey<Item> BEE_FOOD = TagKey.vanilla(Registries.ITEM, "bee_food",
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
            "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "sunflower", "lilac",
            "rose_bush", "peony", "torchflower", "pitcher_plant", "flowering_azalea", "flowering_azalea_leaves",
            "mangrove_propagule", "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom", "cactus_flower",
            "open_eyeblossom", "closed_eyeblossom", "wildflowers");
    public static final TagKey<Item> NETHERITE_TOOL_MATERIALS = TagKey.vanilla(Registries.ITEM, "netherite_tool_materials",
            "netherite_ingot");
    public static final TagKey<Item> REPAIRS_NETHERITE_ARMOR = TagKey.vanilla(Registries.ITEM, "repairs_netherite_armor",
            "netherite_ingot");
    public static final TagKey<Item> AXES = TagKey.vanilla(Registries.ITEM, "axes",
            "wooden_axe", "stone_axe", "copper_axe", "golden_axe", "iron_axe", "diamond_axe", "netherite_axe");

    /** What the armour enchantments (Protection) go on. */
    public static final TagKey<Item> ARMOR_ENCHANTABLE = TagKey.vanilla(Registries.ITEM, "enchantable/armor", armorAnd());
    /** What Curse of Binding goes on: the armour, the elytra, the mob heads and the carved pumpkin. */
    public static final TagKey<Item> EQUIPPABLE_ENCHANTABLE = TagKey.vanilla(Registries.ITEM, "enchantable/equippable",
            armorAnd("elytra", "carved_pumpkin", "skeleton_skull", "wither_skeleton_skull", "zombie_head", "player_head",
                    "creeper_head", "dragon_head", "piglin_head"));
    /** What Sharpness goes on: the swords and the axes. */
    public static final TagKey<Item> SHARP_WEAPON_ENCHANTABLE = TagKey.vanilla(Registries.ITEM, "enchantable/sharp_weapon",
            "wooden_sword", "stone_sword", "copper_sword", "golden_sword", "iron_sword", "diamond_sword", "netherite_sword",
            "wooden_axe", "stone_axe", "copper_axe", "golden_axe", "iron_axe", "diamond_axe", "netherite_axe");
    /** What Power and Flame go on. */
    public static final TagKey<Item> BOW_ENCHANTABLE = TagKey.vanilla(Registries.ITEM, "enchantable/bow", "bow");

    private ItemTags() {
    }

    /** The vanilla helmets, chestplates, leggings and boots (the turtle helmet too), then {@code more}. */
    private static String[] armorAnd(String... more) {
        List<String> ids = new ArrayList<>(List.of("turtle_helmet"));
        for (String material : List.of("leather", "chainmail", "copper", "iron", "golden", "diamond", "netherite")) {
            for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
                ids.add(material + "_" + piece);
            }
        }
        ids.addAll(List.of(more));
        return ids.toArray(String[]::new);
    }
}
