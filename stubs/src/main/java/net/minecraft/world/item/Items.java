// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

public final class Items {
    /**
     * Each shovel, hoe and pickaxe below shares this one Tool. In Minecraft, each of those items
     * gets its own Tool, whose mining rules come from its material and from the block tag for its
     * kind of tool.
     */
    private static final Tool TOOL = new Tool();
    /** The game's numbers for the vanilla weapons and armour; their block and repair tags are not kept. */
    private static final ToolMaterial WOOD_TOOL = new ToolMaterial(null, 59, 2.0f, 0.0f, 15, null);
    private static final ToolMaterial STONE_TOOL = new ToolMaterial(null, 131, 4.0f, 1.0f, 5, null);
    private static final ToolMaterial IRON_TOOL = new ToolMaterial(null, 250, 6.0f, 2.0f, 14, null);
    private static final ToolMaterial DIAMOND_TOOL = new ToolMaterial(null, 1561, 8.0f, 3.0f, 10, null);
    private static final ArmorMaterial LEATHER_ARMOR = armorMaterial(5, 1, 2, 3, 1, 0.0f, 0.0f);
    private static final ArmorMaterial CHAINMAIL_ARMOR = armorMaterial(15, 1, 4, 5, 2, 0.0f, 0.0f);
    private static final ArmorMaterial IRON_ARMOR = armorMaterial(15, 2, 5, 6, 2, 0.0f, 0.0f);
    private static final ArmorMaterial DIAMOND_ARMOR = armorMaterial(33, 3, 6, 8, 3, 2.0f, 0.0f);
    private static final ArmorMaterial NETHERITE_ARMOR = armorMaterial(37, 3, 6, 8, 3, 3.0f, 0.1f);

    /** The item of an empty stack. */
    static final Item AIR = register("air", new Item.Properties());

    public static final Item ALLIUM = register("allium", new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build()));
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item AZURE_BLUET = register("azure_bluet", new Item.Properties());
    public static final Item BEEF = register("beef", new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final Item BEETROOT = register("beetroot", new Item.Properties().food(new FoodProperties.Builder().nutrition(1).saturationModifier(0.6f).build()));
    public static final Item BEETROOT_SOUP = register("beetroot_soup", new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).build()));
    public static final Item BLAZE_POWDER = register("blaze_powder", new Item.Properties());
    public static final Item BLAZE_ROD = register("blaze_rod", new Item.Properties());
    public static final Item BLUE_ORCHID = register("blue_orchid", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item BOW = register("bow", new Item.Properties().durability(384));
    public static final Item BOWL = register("bowl", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties().food(new FoodProperties.Builder().nutrition(5).saturationModifier(0.6f).build()));
    public static final Item BUNDLE = register("bundle", new Item.Properties().stacksTo(1));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", new Item.Properties().humanoidArmor(CHAINMAIL_ARMOR, ArmorType.BOOTS));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", new Item.Properties().humanoidArmor(CHAINMAIL_ARMOR, ArmorType.CHESTPLATE));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", new Item.Properties().humanoidArmor(CHAINMAIL_ARMOR, ArmorType.HELMET));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", new Item.Properties().humanoidArmor(CHAINMAIL_ARMOR, ArmorType.LEGGINGS));
    public static final Item CLOSED_EYEBLOSSOM = register("closed_eyeblossom", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COBBLED_DEEPSLATE = register("cobbled_deepslate", new Item.Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.8f).build()));
    public static final Item COOKIE = register("cookie", new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f).build()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    public static final Item CORNFLOWER = register("cornflower", new Item.Properties());
    public static final Item CROSSBOW = register("crossbow", new Item.Properties().durability(465));
    public static final Item DANDELION = register("dandelion", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().tool(DIAMOND_TOOL, 5.0f, -3.0f));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item.Properties().humanoidArmor(DIAMOND_ARMOR, ArmorType.BOOTS));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item.Properties().humanoidArmor(DIAMOND_ARMOR, ArmorType.CHESTPLATE));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item.Properties().humanoidArmor(DIAMOND_ARMOR, ArmorType.HELMET));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item.Properties().humanoidArmor(DIAMOND_ARMOR, ArmorType.LEGGINGS));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().sword(DIAMOND_TOOL, 3.0f, -2.4f));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item.Properties());
    public static final Item ECHO_SHARD = register("echo_shard", new Item.Properties());
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2f).alwaysEdible().build()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item GHAST_TEAR = register("ghast_tear", new Item.Properties());
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item.Properties());
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", new Item.Properties());
    public static final Item GOLD_BLOCK = register("gold_block", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    /**
     * Only the food values are set here. Minecraft's golden apple and enchanted golden apple also
     * apply status effects when eaten, and nothing here adds them.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2f).alwaysEdible().build()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().tool(IRON_TOOL, 6.0f, -3.1f));
    public static final Item IRON_BOOTS = register("iron_boots", new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.BOOTS));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.CHESTPLATE));
    public static final Item IRON_HELMET = register("iron_helmet", new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.HELMET));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item.Properties().humanoidArmor(IRON_ARMOR, ArmorType.LEGGINGS));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    /**
     * This shovel gets only durability and the shared Tool. Minecraft's shovels also get attack
     * damage and speed modifiers and an enchantment value from their material. The wooden shovel
     * and the netherite hoe, pickaxe and shovel are built the same way here.
     */
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item.Properties().durability(250).component(DataComponents.TOOL, TOOL));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().sword(IRON_TOOL, 3.0f, -2.4f));
    public static final Item KELP = register("kelp", new Item.Properties());
    public static final Item LAPIS_BLOCK = register("lapis_block", new Item.Properties());
    public static final Item LEATHER = register("leather", new Item.Properties());
    public static final Item LEATHER_BOOTS = register("leather_boots", new Item.Properties().humanoidArmor(LEATHER_ARMOR, ArmorType.BOOTS));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item.Properties().humanoidArmor(LEATHER_ARMOR, ArmorType.CHESTPLATE));
    public static final Item LEATHER_HELMET = register("leather_helmet", new Item.Properties().humanoidArmor(LEATHER_ARMOR, ArmorType.HELMET));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new Item.Properties().humanoidArmor(LEATHER_ARMOR, ArmorType.LEGGINGS));
    public static final Item LILY_OF_THE_VALLEY = register("lily_of_the_valley", new Item.Properties());
    public static final Item LINGERING_POTION = register("lingering_potion", new Item.Properties().stacksTo(1));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item.Properties());
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).build()));
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    /**
     * None of the netherite entries here call fireResistant(). Minecraft's netherite tools,
     * weapons and armour are all fire resistant.
     */
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item.Properties().tool(ToolMaterial.NETHERITE, 5.0f, -3.0f));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", new Item.Properties().humanoidArmor(NETHERITE_ARMOR, ArmorType.BOOTS));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item.Properties().humanoidArmor(NETHERITE_ARMOR, ArmorType.CHESTPLATE));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item.Properties().humanoidArmor(NETHERITE_ARMOR, ArmorType.HELMET));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new Item.Properties().durability(2031).component(DataComponents.TOOL, TOOL));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", new Item.Properties().humanoidArmor(NETHERITE_ARMOR, ArmorType.LEGGINGS));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031).component(DataComponents.TOOL, TOOL));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item.Properties());
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item.Properties().durability(2031).component(DataComponents.TOOL, TOOL));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0f, -2.4f));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties());
    public static final Item NETHER_WART = register("nether_wart", new Item.Properties());
    public static final Item OBSIDIAN = register("obsidian", new Item.Properties());
    public static final Item OPEN_EYEBLOSSOM = register("open_eyeblossom", new Item.Properties());
    public static final Item ORANGE_TULIP = register("orange_tulip", new Item.Properties());
    public static final Item OXEYE_DAISY = register("oxeye_daisy", new Item.Properties());
    public static final Item PINK_TULIP = register("pink_tulip", new Item.Properties());
    public static final Item POPPY = register("poppy", new Item.Properties());
    public static final Item PORKCHOP = register("porkchop", new Item.Properties().food(new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item.Properties().food(new FoodProperties.Builder().nutrition(8).saturationModifier(0.3f).build()));
    public static final Item QUARTZ = register("quartz", new Item.Properties());
    public static final Item RABBIT_STEW = register("rabbit_stew", new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(10).saturationModifier(0.6f).build()));
    public static final Item RED_TULIP = register("red_tulip", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1f).build()));
    public static final Item SADDLE = register("saddle", new Item.Properties().stacksTo(1));
    public static final Item SAND = register("sand", new Item.Properties());
    public static final Item SCULK = register("sculk", new Item.Properties());
    public static final Item SCULK_CATALYST = register("sculk_catalyst", new Item.Properties());
    public static final Item SCULK_SENSOR = register("sculk_sensor", new Item.Properties());
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item SPLASH_POTION = register("splash_potion", new Item.Properties().stacksTo(1));
    public static final Item SPONGE = register("sponge", new Item.Properties());
    public static final Item STONE_AXE = register("stone_axe", new Item.Properties().tool(STONE_TOOL, 7.0f, -3.2f));
    public static final Item STONE_SWORD = register("stone_sword", new Item.Properties().sword(STONE_TOOL, 3.0f, -2.4f));
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item SUSPICIOUS_STEW = register("suspicious_stew", new Item.Properties().stacksTo(1).food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).alwaysEdible().build()));
    public static final Item TNT = register("tnt", new Item.Properties());
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new Item.Properties());
    public static final Item WHITE_TULIP = register("white_tulip", new Item.Properties());
    public static final Item WHITE_WOOL = register("white_wool", new Item.Properties());
    public static final Item WITHER_ROSE = register("wither_rose", new Item.Properties());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties());
    public static final Item WOODEN_AXE = register("wooden_axe", new Item.Properties().tool(WOOD_TOOL, 6.0f, -3.2f));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item.Properties().durability(59).component(DataComponents.TOOL, TOOL));
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item.Properties().sword(WOOD_TOOL, 3.0f, -2.4f));
    public static final Item WRITTEN_BOOK = register("written_book", new Item.Properties().stacksTo(16));

    /** The sixteen dyed bundles in game; here the colours the mod names. */
    public static final ByColor DYED_BUNDLE = new ByColor("bundle");

    private Items() {
    }

    /**
     * Every entry is registered as a plain Item, including block items such as sand, tnt or
     * obsidian, and the bow, crossbow, shield and potions. Minecraft registers those as BlockItem,
     * BowItem, ShieldItem, PotionItem and similar subclasses, so here they place no block and have
     * no special use.
     */
    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(properties));
    }


    /**
     * The enchantment value is fixed at 0, and the equip sound, repair tag and asset key are null.
     * In Minecraft, each of these armour materials has a nonzero enchantment value, an equip
     * sound, a repair item tag and an equipment asset.
     */
    private static ArmorMaterial armorMaterial(int durability, int boots, int leggings, int chestplate, int helmet,
                                               float toughness, float knockbackResistance) {
        return new ArmorMaterial(durability, Map.of(ArmorType.BOOTS, boots, ArmorType.LEGGINGS, leggings,
                ArmorType.CHESTPLATE, chestplate, ArmorType.HELMET, helmet), 0, null, toughness, knockbackResistance, null, null);
    }

    /** One item per dye colour, registered as {@code minecraft:<colour>_<name>}. */
    public static final class ByColor {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        private ByColor(String name) {
            for (DyeColor color : DyeColor.values()) {
                items.put(color, register(color.getSerializedName() + "_" + name, new Item.Properties().stacksTo(1)));
            }
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }
    }
}
