/*
 * Holds the fixed text and icon data of an in-game guide book, and maps between page numbers, list
 * indices and two-page spreads. The resume page, a generated summary page and fourteen topic pages
 * are joined into ALL_PAGES in that order. The summary text and TABLE_OF_CONTENTS are both derived
 * from TOPICS, so their page numbers follow its order. Page numbers are one-based (page = index +
 * 1), and spreads pair them two at a time, so spread 2 shows pages 3 and 4. pageIcons and
 * pageEffectIcons key on those same page numbers with literal values, and all state is static and
 * built once during class initialization.
 */
package com.example.client;

import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.ModMobEffects;
import com.example.OldBundleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Static content model for the Adventurer's Guide: the pages, the table of contents
 * and the icons drawn for each page.
 */
public final class GuideBookContent {

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private GuideBookContent() {}

    /**
     * One page of the guide: a heading plus its paragraphs in display order. The canonical
     * constructor stores the list it is handed as-is, which is how buildSummaryPage passes its
     * generated lines.
     */
    public record GuidePage(String title, List<String> paragraphs) {
        /**
         * Convenience form for literal text; List.of yields an unmodifiable list and throws
         * NullPointerException if any paragraph is null.
         */
        public GuidePage(String title, String... paragraphs) {
            this(title, List.of(paragraphs));
        }
    }

    /**
     * Target of a summary line; page is the one-based page number (ALL_PAGES index plus one), the
     * same numbering that pageIcons, pageEffectIcons and spreadForPage take.
     */
    public record TocEntry(String title, int page) {}

    // ── The guide ───────────────────────────────────────────────────────────────

    private static final GuidePage RESUME = new GuidePage("Resume",
            "This guide was made to teach Adventurers how to survive, create and get stronger.",
            "The first thing an Adventurer should do is craft the Amaranth Paper with 1 Magic Crystal and 1 Paper, it will show your stats and important info while in the offhand, and will unlock the Info GUI with the key, in the next page you will find a summary.");

    /**
     * Topic order fixes page numbers: the topic at position i lands at ALL_PAGES index i + 2 and
     * page i + 3, so "Level and Stats" is page 3 and "Denizen" is page 16. Inserting, removing or
     * reordering topics shifts every later page, and the literal page cases in pageIcons and
     * pageEffectIcons must then be updated to match.
     */
    private static final List<GuidePage> TOPICS = List.of(
            new GuidePage("Level and Stats",
                    "Every human in this world was blessed with Level and Stats by God, Leveling up allows you to break your limits, grow stronger and unlock your hidden potential, you can Level Up by training your Stats or by simply Fighting and completing objectives.",
                    "Levels unlock the ability to learn new Skills and Spells, on Level 1 you can learn a Tier 1 Skill, on Level 2 you can learn a Tier 2 Spell, on level 4 you can learn a Tier 3 Skill, on Level 5 your eyes evolve and you can lock on into targets, on Level 6 you can learn a Tier 4 Spell, on Level 8 you can learn a Tier 5 Skill.",
                    "Stats can be trained doing whatever is related to them, much like muscles they will grow from repetition, you will only feel a difference in strength when achieving certain milestones, we describe those as Tiers or letters from J to SSS;",
                    "When you level up you will receive Gifts, these Gifts can be assigned to one of the Four Stats to improve it by One tier, you can't refund Gifts after using them.",
                    "Mobs also grow in strength, the stronger you are the more stronger foes you will be facing, they have variants and some even have powers that make them even deadlier, they can't be easily trapped, be careful."),
            new GuidePage("Quests",
                    "Nitwits are different from other Villagers, they have a different mindset, although they refuse to get a job they are willing to give one for their own benefits, nobody knows how they make money or get the rewards, people think they manipulate everyone and even control the Villagers Currency, some theories even tell they are the reason why Illagers exist.",
                    "Nitwits can grant Quests, objectives/requests that will reward you in experience or goods, you shouldn't trust them, but its only fair to use them for your own objectives, since their Quests are filled with Hidden/Forgotten Knowledge about the past of this world. If your Lucky you might find a Nitwit thats willing to give you many quests in a sequence, we will call them Story or Green Quests, others will give Random or Yellow requests."),
            new GuidePage("Grimoires",
                    "Can be crafted with Magic Crystals, and each Tier rolls a specific slot of Skill or Spell, there are rarities for each Tier, and even Legendary variations, when you get that Skill/Spell for the first time It will be Unlocked/Learned forever inside of your Adventurer Codex, you can select the Tier you want to replace, and the Skill/Spell you want to use."),
            new GuidePage("Magic Crystals",
                    "Basic Magic Crystals can be used in a lot of ways, to make Grimoires that can be used to get Skills/Spells, to charge the Mana Well and much more, dropped by most agressive mobs.",
                    "Magic Crystal Pieces can be used to craft Magic Crystals.",
                    "Magic Crystal Chunks can be used in a Mana Well providing 5x more mana, or grinded in a Grindstone for Magic Crystals.",
                    "Volatile Crystals can be used to make a Tier 2 Grimoire and to create a big explosion with a Mana Well, dropped by Creepers.",
                    "Blazing Crystals can be used to make a Tier 3 Grimoire and to perfect Refined Mana Potions, dropped by Blazes.",
                    "Rift Crystals can be used to make a Tier 4 Grimoire, Rift Sword and charge it and to make a Draconic Crystal, dropped by Enderman.",
                    "Draconic Crystals crafted with Rift Crystals and Dragons Breath, can be used to make a Tier 5 Grimoire."),
            new GuidePage("Other Useful Drops",
                    "Crystalized Bones can crafted Crystallized Bone Meal that grows a 3x3 area, drops from Skeletons.",
                    "Crystallized Spider Eyes can craft a Crystal Knife that poisons enemies, be eaten for bad effects, or put in a Soup or Sandwich to make them deadly, drops from Spiders.",
                    "Crystallized Slime can be used to remove curses from items, drops from Slimes.",
                    "Crystallized Rotten Flesh can be used to make Mana Potions, drops from Zombies",
                    "Magic String can be used to repair items with durability, drops from Spiders.",
                    "Magic Blaze Powder can craft Magic Blaze Torches that Smites nearby undead and heals passive entities, drops from Blazes.",
                    "Withering Crystals can be used in a Mana Well and by the Blacksmith Skill, drops from Wither Skeletons.",
                    "Old Bundles can give the player many different items when opened, they might give you valuables or rare items, they drop from humanoid undead mobs and have different loot based on your dimension, they break on use and carry whatever that being has when alive.",
                    "Drake Claws can be used to make Crystarite, drops from Nightstalker Drakes.",
                    "Drake Beef can be eaten or cooked, drops from Nightstaker Drakes.",
                    "Drake Scale is dropped by Nightstalker Drakes."),
            new GuidePage("Mana Potions",
                    "Infuse a Crystallized Rotten Flesh into any Potion or even Water to make a Mana Potion, refine it in your inventory with an Amethyst Shard to make a Refined Mana Potion, then infuse it with a Blazing Crystal to make Advanced Mana Potion.",
                    "The Advanced Mana Potion can be used to make the Mana Well, an very useful block, and the Magic Staff.",
                    "The Magic Staff can be used to cast spells 20% more powerful for 20% less mana."),
            new GuidePage("Mana Well",
                    "The Mana Well works by converting Magic Crystals into Mana, this Mana can be absorbed by Players while they Sneak, or used to make other Infusions.",
                    "Using a Quartz on a Mana Well with at least 100 Mana will turn it into a Enchanting XP Manager, you can deposit Vanilla XP by Sneaking, by converting more Quartz into XP or withdraw by Right Clicking with an empty hand or Glass Bottle. You can turn it into a Personal Enchanting XP Manager by crafting a Magic Ender Eye with 1 Magic Blaze Powder, 1 Rift Crystal and 1 Ender pearl then use it on a XP Mana Well.",
                    "Can be used with an Volatile Crystal or Withering Crystal.",
                    "Can make Enchanted Golden Apples or Enchanted Arcane Beetroot by placing 10 Gold or Lapis Blocks in a Full Mana Well, then an Apple or a Beetroot, respectively.",
                    "Can be used to Upgrade Netherite Items into Crystarite by using a Drake Claw and a Minotaur Horn on a Full Mana Well, then the item."),
            new GuidePage("Food Recipes",
                    "You can craft Arcane Beetroots with 8 Lapis and 1 Beetroot in a Crafting Table, eating them will grant Knowledge Effect, Enchanted Arcane Beetroots will grant Knowledge Effect level 2.",
                    "You can make Sandwiches by placing Bread in any block while Sneaking, then stacking Ingredients on it, closing with another Bread to finish, eating them will grant Strength Knowledge Effect.",
                    "You can make Soups by placing a Cauldron on top of a Magma Block to heat the water, placing up to 4 Food Ingredients, up to 3 Flowers for their Suspicious Effects, and optionally Restone or Nether Wart to buff the duration of the Suspicious Effects, mix the broth with an Wooden Shovel, and collect with Bowls, Soups will gran Defence Knowledge Effect.",
                    "You can make Desserts with Sweet Berries or Glow Berries, they have a chance of regenerating health when eaten, and will grant Agility Knowledge Effect.",
                    "Mana Potions can be drunk to restone mana, and give Magic Knowledge Effect"),
            new GuidePage("Helpful Effects",
                    "Knowledge Effect boost your brains capacity and improves Level XP Gain, there are also Strength, Defence, Agility and Magic Knowledge that boosts Stats XP gain, these effects can be achieved through specific Food, Stats Effects can't stack with each other but can with the Level Effect."),
            new GuidePage("Magic Creatures",
                    "Starvies are small lizards that spawn in Spruce biomes, they can be tamed and bred with Rotten Flesh, once tamed they will open their Mounth and allow you to Store Items inside their stomach, you can carry them on your back by sneaking and right clicking.",
                    "Nightstalker Drakes are big Dragons that spawn in Plains and Savanna Biomes during the night, they are poweful enemies and will attack on sight, they can be tamed and bred with Pork, once tamed they can be Ridden, used to Follow the owner or Guard any place, they can grow stronger by fighting just like Players, they don't seem to have Stats, only Levels, when killed they give a lot of XP and drop Drake Scales, Beef and Claws, Drake Claws can be used to make Crystarite.",
                    "Minotaurs are very dangerous foes, they see you from very far away and rush with Kill Intent, they are very territorial and also attack hostile mobs, they have a chance to spawn with Battle Axes and maybe drop them when killed, theres no record of one being tamed, when killed they give a lot of XP and Beef, Leather and Minotaur Horn, Minotaur Horn can be used to craft Crystarite."),
            new GuidePage("Legendary Weapons",
                    "There are a few Rare weapons that can be found or crafted.",
                    "Crystal Knifes can be crafted with Crystallized Spider Eye and a Magic Crystals, has very low durability but inflicts Poison on hit.",
                    "Rift Sword can be crafted with Netherite and Rift Crystals, can be charged with more Rift Crystals in a Mana Well, its a powerful blade with dimensional powers.",
                    "Scythe is an old weapon that was made by an very ancient evil civilization, its seen as Taboo, can rarely be found being held by Wither Skeletons, that might drop it, they have a bigger sweeping edge than the sword and can be used to block a single hit every 3 seconds much like a shield.",
                    "Battle Axe is a powerful axe that can rarely be found being held by Minotaurs, that might drop it, they have a powerful impact and can be used both as an Weapon and a Tool."),
            new GuidePage("Weapon Mastery and Item Upgrade",
                    "While using a weapon you will learn how to control and make better use of it, you will get XP while using it and eventually reach new Levels, with each new Level you will use the Weapon better and learn new Techniques.",
                    "You can keep track of your training inside of your Adventurer's Codex, in the Weapon Mastery tab.",
                    "Brooch can be dropped by any entities, come in different rarities, affixes and can be equipped into armor by right clicking with it on the item in your inventory, removed by right clicking with the armor on a empty slot."),
            new GuidePage("Currency",
                    "There is an ancient currency that is still used for magic items, Emeralds are still used as the main currency for common stuff but Coins will be very important to see and buy items, there are Copper, Iron, Gold and Emerald Coins, they scale in value 1:10 respectively (10 Copper = 1 Iron).",
                    "You can easily store these coins, that would otherwise occupy too much space, with a Coin Bundle, you can also convert coins into the next or previous tier with it. The ones that will use this currency the most are the Denizens, ancient creatures that still reside within this world."),
            new GuidePage("Denizen",
                    "One of the oldest creatures in this world, they chose to reside deep within the caves, where they spend most of their time, they love flowers and colors, and will usually wear very colorful clothes.",
                    "They also trade with you, in a more free way, if they aren't afraid of you that is, they can buy any magical items or their favorite desserts from you in exchange for coins, they will have up to 9 items to sell, and will help you convert your coins into the next or previous tier."));

    /**
     * Must stay below TOPICS: static fields initialize in source order, and buildSummaryPage reads
     * TOPICS, which would still be null if this field came first, failing class initialization
     * with a NullPointerException.
     */
    private static final GuidePage SUMMARY = buildSummaryPage();

    /** Index 0 = resume, index 1 = summary, index N = TOPICS[N - 2]. */
    public static final List<GuidePage> ALL_PAGES = buildAllPages();

    /** Title-to-page index for the summary, kept in sync with {@link #ALL_PAGES}. */
    public static final List<TocEntry> TABLE_OF_CONTENTS = buildToc();

    /**
     * Runs during static initialization after RESUME, SUMMARY and TOPICS are set, which the field
     * order guarantees; moving ALL_PAGES above them would capture nulls or fail on TOPICS.
     */
    private static List<GuidePage> buildAllPages() {
        List<GuidePage> pages = new ArrayList<>();
        // Index 0 is the resume, so it is page 1 and the left side of spread 1.
        pages.add(RESUME);
        // Index 1 is the generated summary, page 2, the right side of spread 1.
        pages.add(SUMMARY);
        // Topics follow from index 2 on, which is why topic page numbers start at 3.
        pages.addAll(TOPICS);
        // The backing ArrayList is local and never escapes, so the published page list cannot
        // change after initialization.
        return Collections.unmodifiableList(pages);
    }

    /**
     * Uses the same i + 3 formula as buildSummaryPage; the two must agree so that each summary
     * line and its TocEntry name the same page.
     */
    private static List<TocEntry> buildToc() {
        List<TocEntry> entries = new ArrayList<>();
        // One entry per topic; the resume and summary pages have no entries of their own.
        for (int i = 0; i < TOPICS.size(); i++) {
            // For example, i = 0 gives ("Level and Stats", 3) and the last topic, i = 13, gives
            // ("Denizen", 16).
            entries.add(new TocEntry(TOPICS.get(i).title(), i + 3));
        }
        return Collections.unmodifiableList(entries);
    }

    /**
     * The summary text is generated rather than written out, so its page numbers always follow the
     * current TOPICS order.
     */
    private static GuidePage buildSummaryPage() {
        // One line per topic, in topic order, matching TABLE_OF_CONTENTS entry for entry.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < TOPICS.size(); i++) {
            // For example, i = 3 yields "Magic Crystals ....... 6"; the dots are a fixed literal,
            // not padding computed to a width, so lines with titles of different length end at
            // different columns.
            lines.add(TOPICS.get(i).title() + " ....... " + (i + 3));
        }
        return new GuidePage("Summary", lines);
    }

    /** Spread N holds indices 2N-2 (left) and 2N-1 (right) of {@link #ALL_PAGES}. */
    public static int totalSpreads() {
        // Rounds up so an odd page count still gets a spread for its last page, whose right side
        // is then empty; with the current 16 pages this is (16 + 1) / 2 = 8 spreads.
        return (ALL_PAGES.size() + 1) / 2;
    }

    public static int spreadForPage(int pageNumber) {
        // Inverse of the spread layout, with integer division rounding odd pages up: pages 3 and 4
        // both give spread 2, page 1 gives 1 and page 16 gives 8. Page 0 or any negative number
        // gives 0 or less, which leftPage and rightPage treat as out of range.
        return (pageNumber + 1) / 2;
    }

    public static GuidePage leftPage(int spread) {
        // Spread 1 starts at index 0, so spread N's left side is index 2N - 2; for example, spread
        // 8 gives index 14, the "Currency" page (page 15).
        int index = (spread - 1) * 2;
        // Returns null instead of throwing when the spread is zero, negative or past the end, so
        // callers must check for null.
        return index >= 0 && index < ALL_PAGES.size() ? ALL_PAGES.get(index) : null;
    }

    public static GuidePage rightPage(int spread) {
        // The right side is the index after the left; spread 1 gives 1 (the summary) and spread 8
        // gives 15 ("Denizen"). With an odd page count, the last spread's right index equals the
        // list size, so this returns null.
        int index = (spread - 1) * 2 + 1;
        // Uses the same bounds check as leftPage, returning null rather than throwing on an
        // out-of-range index.
        return index >= 0 && index < ALL_PAGES.size() ? ALL_PAGES.get(index) : null;
    }

    /**
     * Item icons drawn for the given page number; empty for pages without icons.
     */
    public static List<ItemStack> pageIcons(int pageNumber) {
        // Cases are one-based page numbers, not ALL_PAGES indices: case 3 is the "Level and Stats"
        // page at index 2. Every call builds new ItemStack instances, so stacks returned by one
        // call are never shared with another.
        return switch (pageNumber) {
            case 3 -> List.of(new ItemStack(ModItems.AMARANTH_PAPER));
            // Page 4, "Quests": green and yellow bundles, matching the Green story quests and
            // Yellow random quests described on that page.
            case 4 -> List.of(
                    new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.GREEN)),
                    new ItemStack(Items.DYED_BUNDLE.pick(DyeColor.YELLOW)));
            // Page 5, "Grimoires": one grimoire per tier, first to fifth.
            case 5 -> List.of(
                    new ItemStack(ModItems.FIRST_GRIMOIRE),
                    new ItemStack(ModItems.SECOND_GRIMOIRE),
                    new ItemStack(ModItems.THIRD_GRIMOIRE),
                    new ItemStack(ModItems.FOURTH_GRIMOIRE),
                    new ItemStack(ModItems.FIFTH_GRIMOIRE));
            // Page 6, "Magic Crystals": seven icons in the same order as that page's paragraphs,
            // from the basic crystal to the Draconic Crystal.
            case 6 -> List.of(
                    new ItemStack(ModItems.MAGIC_CRYSTAL),
                    new ItemStack(ModItems.MAGIC_CRYSTAL_PIECE),
                    new ItemStack(ModItems.MAGIC_CRYSTAL_CHUNK),
                    new ItemStack(ModItems.VOLATILE_CRYSTAL),
                    new ItemStack(ModItems.BLAZING_CRYSTAL),
                    new ItemStack(ModItems.RIFT_CRYSTAL),
                    new ItemStack(ModItems.DRACONIC_CRYSTAL));
            // Page 7, "Other Useful Drops": follows the order of the paragraphs, with Crystallized
            // Bone Meal added right after the bone it is crafted from.
            case 7 -> List.of(
                    new ItemStack(ModItems.CRYSTALLIZED_BONE),
                    new ItemStack(ModItems.CRYSTALLIZED_BONE_MEAL),
                    new ItemStack(ModItems.CRYSTALLIZED_SPIDER_EYE),
                    new ItemStack(ModItems.CRYSTALLIZED_SLIME_BALL),
                    new ItemStack(ModItems.CRYSTALLIZED_ROTTEN_FLESH),
                    new ItemStack(ModItems.MAGIC_STRING),
                    new ItemStack(ModItems.MAGIC_BLAZE_POWDER),
                    new ItemStack(ModItems.WITHERING_CRYSTAL),
                    new ItemStack(ModItems.OLD_BUNDLE),
                    new ItemStack(ModItems.DRAKE_CLAW),
                    new ItemStack(ModItems.DRAKE_BEEF),
                    new ItemStack(ModItems.DRAKE_SCALE));
            case 8 -> List.of(
                    new ItemStack(ModItems.BASIC_MANA_POTION),
                    new ItemStack(ModItems.REFINED_MANA_POTION),
                    new ItemStack(ModItems.ADVANCED_MANA_POTION),
                    new ItemStack(ModItems.MAGIC_STAFF));
            // Page 9, "Mana Well": mixes mod items with the vanilla quartz, experience bottle and
            // enchanted golden apple that the page's text mentions.
            case 9 -> List.of(
                    new ItemStack(ModItems.MANA_WELL),
                    new ItemStack(ModItems.ENCHANTED_ARCANE_BEETROOT),
                    new ItemStack(Items.ENCHANTED_GOLDEN_APPLE),
                    new ItemStack(Items.QUARTZ),
                    new ItemStack(Items.EXPERIENCE_BOTTLE),
                    new ItemStack(ModItems.MAGIC_ENDER_EYE));
            // Page 10, "Food Recipes"; page 11 is deliberately absent from this switch because its
            // icons are effects, returned by pageEffectIcons.
            case 10 -> List.of(
                    new ItemStack(Items.BREAD),
                    new ItemStack(ModItems.HOMEMADE_SOUP),
                    new ItemStack(ModItems.SWEET_BERRY_DESSERT),
                    new ItemStack(ModItems.GLOW_BERRY_DESSERT),
                    new ItemStack(ModItems.BASIC_MANA_POTION));
            case 12 -> List.of(
                    new ItemStack(ModItems.MINOTAUR_SPAWN_EGG),
                    new ItemStack(ModItems.STARVY_SPAWN_EGG),
                    new ItemStack(ModItems.NIGHTSTALKER_DRAKE_SPAWN_EGG));
            case 13 -> List.of(
                    new ItemStack(ModItems.CRYSTAL_KNIFE),
                    new ItemStack(ModItems.RIFT_SWORD),
                    new ItemStack(ModItems.SCYTHE),
                    new ItemStack(ModItems.BATTLE_AXE));
            case 14 -> List.of(
                    new ItemStack(Items.IRON_SWORD),
                    new ItemStack(ModItems.BROOCH));
            // Page 15, "Currency": coins from copper to emerald, the order of the 1:10 value chain
            // on that page, followed by the Coin Bundle.
            case 15 -> List.of(
                    new ItemStack(ModItems.COPPER_COIN),
                    new ItemStack(ModItems.IRON_COIN),
                    new ItemStack(ModItems.GOLD_COIN),
                    new ItemStack(ModItems.EMERALD_COIN),
                    new ItemStack(ModItems.COIN_BUNDLE));
            case 16 -> List.of(new ItemStack(ModItems.DENIZEN_SPAWN_EGG));
            // Pages 1 and 2 (resume and summary), page 11, and any number outside 3 to 16 get an
            // empty list, never null.
            default -> List.of();
        };
    }

    /**
     * Effect icons for a page. Only page 11 has them: all five knowledge effects.
     */
    public static List<Holder<MobEffect>> pageEffectIcons(int pageNumber) {
        // The literal 11 is the "Helpful Effects" page (TOPICS index 8, so page 8 + 3). Any other
        // page, including out-of-range numbers, gets an empty list.
        if (pageNumber != 11) {
            return List.of();
        }

        // The order follows that page's text: the general Knowledge effect first, then the
        // Strength, Defence, Agility and Magic variants.
        return List.of(
                ModMobEffects.KNOWLEDGE,
                ModMobEffects.STRENGTH_KNOWLEDGE,
                ModMobEffects.DEFENCE_KNOWLEDGE,
                ModMobEffects.AGILITY_KNOWLEDGE,
                ModMobEffects.MAGIC_KNOWLEDGE);
    }

    /**
     * Builds an Old Bundle stack tagged with the given bundle type through the BUNDLE_TYPE data
     * component, so that a specific bundle variant can be drawn rather than the plain item.
     */
    private static ItemStack bundleStack(OldBundleItem.BundleType type) {
        ItemStack stack = new ItemStack(ModItems.OLD_BUNDLE);
        stack.set(ModDataComponents.BUNDLE_TYPE, type);
        return stack;
    }
}
