/*
 * Registers one creative-mode tab keyed adventurermod:main, with the first grimoire as its icon
 * and a translatable title. The icon supplier and the displayItems lambda are deferred, so
 * ModItems is read only when the tab's icon or contents are built, not when initialize runs. The
 * order of the accept calls inside displayItems is the order in which entries appear in the tab.
 * Besides plain items, it adds two OLD_BUNDLE stacks that are preset with a bundle type through a
 * data component.
 */
package com.example;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class ModCreativeTab {
    /**
     * Public so other code can refer to this tab by its key.
     */
    public static final ResourceKey<CreativeModeTab> ADVENTURER_TAB_KEY = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("adventurermod", "main")
    );

    /**
     * Must run once; registering the same key a second time would fail in the registry.
     */
    public static void initialize() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, ADVENTURER_TAB_KEY,
                CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                        .icon(() -> new ItemStack(ModItems.FIRST_GRIMOIRE))
                        .title(Component.translatable("itemGroup.adventurermod.main"))
                        .displayItems((params, output) -> {
                            // Grimoires
                            output.accept(ModItems.FIRST_GRIMOIRE);
                            // Each accept adds one entry in sequence, so moving a line moves that
                            // item in the tab.
                            output.accept(ModItems.SECOND_GRIMOIRE);
                            output.accept(ModItems.THIRD_GRIMOIRE);
                            output.accept(ModItems.FOURTH_GRIMOIRE);
                            output.accept(ModItems.FIFTH_GRIMOIRE);
                            // Resources / Drops
                            output.accept(ModItems.MAGIC_CRYSTAL_PIECE);
                            // Crystals run from piece to chunk-like tiers and then the special
                            // crystals, then paper, the guide and the crystallized drops.
                            output.accept(ModItems.MAGIC_CRYSTAL);
                            output.accept(ModItems.VOLATILE_CRYSTAL);
                            output.accept(ModItems.BLAZING_CRYSTAL);
                            output.accept(ModItems.RIFT_CRYSTAL);
                            output.accept(ModItems.DRACONIC_CRYSTAL);
                            output.accept(ModItems.WITHERING_CRYSTAL);
                            output.accept(ModItems.AMARANTH_PAPER);
                            // The guide sits among resources here; the comment headers in this
                            // lambda group entries only for reading and have no effect on the tab.
                            output.accept(ModItems.ADVENTURERS_GUIDE);
                            output.accept(ModItems.CRYSTALLIZED_BONE);
                            output.accept(ModItems.CRYSTALLIZED_BONE_MEAL);
                            output.accept(ModItems.CRYSTALLIZED_ROTTEN_FLESH);
                            output.accept(ModItems.CRYSTALLIZED_SLIME_BALL);
                            output.accept(ModItems.MAGIC_STRING);
                            output.accept(ModItems.CRYSTALLIZED_SPIDER_EYE);
                            output.accept(ModItems.MAGIC_BLAZE_POWDER);
                            // Potions
                            output.accept(ModItems.BASIC_MANA_POTION);
                            // The three mana potions appear in ascending tier order.
                            output.accept(ModItems.REFINED_MANA_POTION);
                            output.accept(ModItems.ADVANCED_MANA_POTION);
                            // Weapons
                            output.accept(ModItems.MAGIC_STAFF);
                            // Staff and knife come first, then the rift sword, scythe and battle
                            // axe.
                            output.accept(ModItems.CRYSTAL_KNIFE);
                            output.accept(ModItems.RIFT_SWORD);
                            output.accept(ModItems.SCYTHE);
                            output.accept(ModItems.BATTLE_AXE);
                            // Materials
                            output.accept(ModItems.MINOTAUR_HORN);
                            // The chunk is listed with materials here, apart from the other
                            // crystals above.
                            output.accept(ModItems.MAGIC_CRYSTAL_CHUNK);
                            // Spawn eggs
                            output.accept(ModItems.MINOTAUR_SPAWN_EGG);
                            // Each spawn egg is a plain item stack with no preset components.
                            output.accept(ModItems.STARVY_SPAWN_EGG);
                            output.accept(ModItems.NIGHTSTALKER_DRAKE_SPAWN_EGG);
                            output.accept(ModItems.DENIZEN_SPAWN_EGG);
                            output.accept(ModItems.GOLDEN_CREEPER_SPAWN_EGG);
                            // Items
                            output.accept(ModItems.NIGHTSTALKER_DRAKE_EGG);
                            // The plain and the enchanted beetroot stay next to each other.
                            output.accept(ModItems.ARCANE_BEETROOT);
                            output.accept(ModItems.ENCHANTED_ARCANE_BEETROOT);
                            // Misc
                            output.accept(ModItems.MANA_WELL);
                            // Block items are added here through their item forms from ModItems.
                            output.accept(ModItems.CHALLENGER_CHEST);
                            output.accept(ModItems.MAGIC_BLAZE_TORCH);
                            output.accept(ModItems.SWEET_BERRY_DESSERT);
                            output.accept(ModItems.GLOW_BERRY_DESSERT);
                            // Drakes
                            output.accept(ModItems.DRAKE_BEEF);
                            // Raw and cooked beef come before the scale and claw drops.
                            output.accept(ModItems.COOKED_DRAKE_BEEF);
                            output.accept(ModItems.DRAKE_SCALE);
                            output.accept(ModItems.DRAKE_CLAW);
                            // Food
                            output.accept(ModItems.COOKED_EGG);
                            // Misc Items
                            output.accept(ModItems.MAGIC_ENDER_EYE);
                            // Old Bundles (pre-configured per type)
                            ItemStack undeadBundle = new ItemStack(ModItems.OLD_BUNDLE);
                            // Setting BUNDLE_TYPE makes this stack differ from the nether one
                            // below; vanilla's tab builder rejects adding an identical stack
                            // twice, so the two bundle entries rely on their different types.
                            undeadBundle.set(ModDataComponents.BUNDLE_TYPE, OldBundleItem.BundleType.UNDEAD);
                            output.accept(undeadBundle);
                            ItemStack netherBundle = new ItemStack(ModItems.OLD_BUNDLE);
                            // Same item as the undead bundle, told apart only by its component
                            // value; no untyped OLD_BUNDLE is added.
                            netherBundle.set(ModDataComponents.BUNDLE_TYPE, OldBundleItem.BundleType.NETHER);
                            output.accept(netherBundle);
                            // Crystarite armor and tools
                            output.accept(ModItems.CRYSTARITE_HELMET);
                            // Armor is listed from helmet down to boots, then the four tools.
                            output.accept(ModItems.CRYSTARITE_CHESTPLATE);
                            output.accept(ModItems.CRYSTARITE_LEGGINGS);
                            output.accept(ModItems.CRYSTARITE_BOOTS);
                            output.accept(ModItems.CRYSTARITE_SHOVEL);
                            output.accept(ModItems.CRYSTARITE_PICKAXE);
                            output.accept(ModItems.CRYSTARITE_AXE);
                            output.accept(ModItems.CRYSTARITE_HOE);
                            // Crystarite weapons
                            output.accept(ModItems.CRYSTARITE_SWORD);
                            // The Crystarite weapons mirror the plain rift sword, scythe and
                            // battle axe listed earlier.
                            output.accept(ModItems.CRYSTARITE_RIFT_SWORD);
                            output.accept(ModItems.CRYSTARITE_SCYTHE);
                            output.accept(ModItems.CRYSTARITE_BATTLE_AXE);
                            // Brooch
                            output.accept(ModItems.BROOCH);
                            // Coin currency
                            output.accept(ModItems.COPPER_COIN);
                            // The coins run from smallest to largest denomination, matching the
                            // copper, iron, gold and emerald anchors in ItemValues.
                            output.accept(ModItems.IRON_COIN);
                            output.accept(ModItems.GOLD_COIN);
                            output.accept(ModItems.EMERALD_COIN);
                            // The coin bundle comes last, after the four single coins.
                            output.accept(ModItems.COIN_BUNDLE);
                        })
                        .build()
        );
    }
}
