/*
 * Builds a fixed, numbered chain of villager quests once, when the class is first initialized, and
 * then serves them by stage number. The static initializer calls registerAll, which calls register
 * once for each stage from 1 through 56. Register wraps each objective, title, lore line and
 * reward into a Quest and stores it in the shared STAGES map. Callers read only through get, next
 * and maxStage, and next(n) returns the stage after a completed one. Coin rewards come from
 * storyCoins, which scales a base amount by how far along the chain the stage sits.
 */
package com.example.quest;

import com.example.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The villager story questline: sequential stages, where completing one stage unlocks the next.
 * The chain ends at {@link #MAX_STAGE}.
 */
public final class StoryQuestRegistry {

    /**
     * Keyed by stage number, so lookups cost one hash probe. Only register writes to it, and only
     * registerAll calls register, from the static initializer. After class initialization the map
     * is only read.
     */
    private static final Map<Integer, Quest> STAGES = new HashMap<>();

    /** Final story stage (sculk sensor). */
    private static final int MAX_STAGE = 56;

    static {
        // This runs after STAGES is assigned, because static initializers run in textual order, so
        // the map already exists. COPPER_PER_STORY_EMERALD is declared further down but is still
        // usable here, because it is a compile-time constant and is inlined. If it were given a
        // non-constant initializer, storyCoins would read 0 for it while registerAll runs, and
        // every story coin reward would become 0.
        registerAll();
    }

    /**
     * The private constructor keeps the class static-only. All state lives in STAGES.
     */
    private StoryQuestRegistry() {
    }

    /**
     * Returns the quest registered under exactly this stage number.
     */
    public static Quest get(int stage) {
        // HashMap.get returns null for any number with no entry, such as 0, negatives or anything
        // above 56. Callers must handle null rather than expect an exception.
        return STAGES.get(stage);
    }

    /**
     * Advances the chain by one: next(0) yields stage 1, and next(55) yields stage 56.
     */
    public static Quest next(int completedStage) {
        // next(56) looks up 57, which is never registered, so it returns null; that null marks the
        // end of the questline. At Integer.MAX_VALUE the +1 wraps to Integer.MIN_VALUE, which is
        // also absent, so the result is again null.
        return STAGES.get(completedStage + 1);
    }

    /**
     * Exposes the last stage number so callers can tell when the chain is finished without probing
     * next.
     */
    public static int maxStage() {
        // The value is a hand-set constant, not derived from the map. Adding a stage 57 means
        // raising MAX_STAGE too, and that also changes every storyCoins result, because the
        // constant is the denominator of the scaling.
        return MAX_STAGE;
    }

    // ---- builders ----

    private static void register(int stage, QuestObjective objective, String title, String lore, QuestReward reward) {
        // The id is built from the stage number, so stage 12 gets "story_12". The lore string
        // becomes a one-element List.of, which is immutable and throws on a null lore. Map.put
        // replaces silently, so registering the same stage twice keeps only the later quest.
        STAGES.put(stage, new Quest("story_" + stage, stage, objective, title, List.of(lore), reward));
    }

    /**
     * Coins awarded by a story stage: {@code oldEmeraldCount} times 15, scaled linearly from 1x at stage 1
     * up to 4x at the final stage.
     */
    private static final long COPPER_PER_STORY_EMERALD = 15;

    /**
     * Example: storyCoins(2, 1) gives a multiplier of 1 + 3*1/55 ≈ 1.0545, then 1 * 15 * 1.0545 ≈
     * 15.82, which rounds to 16 coins.
     */
    private static long storyCoins(int stage, int oldEmeraldCount) {
        // The 3d literal makes the whole expression floating point. With int division, (stage - 1)
        // / 55 would be 0 for every stage below 56. Stage 1 yields exactly 1.0 and stage 56 yields
        // exactly 4.0, and each stage in between adds 3/55 ≈ 0.0545. A stage below 1 would give a
        // multiplier under 1.
        double progressMultiplier = 1d + 3d * (stage - 1) / (MAX_STAGE - 1);
        // Math.round on a double returns a long and rounds halves up. Example: stage 8 with 4
        // gives 60 * 1.3818 ≈ 82.91, which becomes 83.
        return Math.round(oldEmeraldCount * COPPER_PER_STORY_EMERALD * progressMultiplier);
    }

    // ---- the questline ----

    private static void registerAll() {
        // ===== Overworld (1 -> 14) =====

        register(1,
                QuestObjective.retrieveItem("minecraft:wheat", 12),
                "Low on Food",
                "I am kinda hungry, can you spare some bread? Just bring me 12 wheat and that'll fill me up for a while.",
                QuestReward.of().item(() -> new ItemStack(Items.BREAD, 2)).levelXp(50));

        // attackMob is a different objective type from the killMob used for the same golem at
        // stage 19. Coins: storyCoins(2, 1) = 16.
        register(2,
                QuestObjective.attackMob("minecraft:iron_golem", 1),
                "A Grudge Against Golems",
                "That golem glared at me yesterday — I swear it did, right at me, for no reason. Go teach it some manners. "
                        + "Just the once — no need to finish the job.",
                QuestReward.of().coins(storyCoins(2, 1)).levelXp(50));

        // Coins: storyCoins(3, 2) is 30 * 1.1091 ≈ 33.27, which rounds to 33.
        register(3,
                QuestObjective.retrieveItem("minecraft:porkchop", 1),
                "Something Different to Eat",
                "I want to eat something different today, is that so much to ask? Bring me one raw pork chop.",
                QuestReward.of().coins(storyCoins(3, 2)).levelXp(50));

        // The reward is only an item and XP. The lambda builds a new stack of 5 copper ingots each
        // time it is invoked.
        register(4,
                QuestObjective.retrieveItem("minecraft:coal", 3),
                "Out of Fuel",
                "I forgot I ran out of fuel, and now I can't cook my meat! Bring me 3 coal before I have to eat it raw.",
                QuestReward.of().item(() -> new ItemStack(Items.COPPER_INGOT, 5)).levelXp(50));

        // Coins: storyCoins(5, 2) is 30 * 1.2182 ≈ 36.55, which rounds to 37.
        register(5,
                QuestObjective.retrieveItem("minecraft:white_wool", 3),
                "Doubling the Bed",
                "I want to double the size of my bed! Bring me 3 wool and I'll finally have room to stretch out.",
                QuestReward.of().coins(storyCoins(5, 2)).levelXp(50));

        // The first killMob objective in the chain, with a count of 1. XP here rises from 50 to
        // 150.
        register(6,
                QuestObjective.killMob("minecraft:zombie", 1),
                "Face Your Fear",
                "I'm scared of zombies, and that's exactly why I want to know more about them. Find one, kill it, and describe it to me afterward.",
                QuestReward.of().item(() -> new ItemStack(Items.SHIELD, 1)).levelXp(150));

        // The reward is three cooked beef, built fresh by the supplier lambda, plus 150 XP.
        register(7,
                QuestObjective.retrieveItem("minecraft:bone", 1),
                "No Muscles Required",
                "How are they even walking if they've got no muscles? Bring me one bone so I can study it properly.",
                QuestReward.of().item(() -> new ItemStack(Items.COOKED_BEEF, 3)).levelXp(150));

        // Coins: storyCoins(8, 4) ≈ 82.91, which rounds to 83.
        register(8,
                QuestObjective.retrieveItem("minecraft:amethyst_shard", 3),
                "Amethyst for Decoration",
                "I want to use amethyst shards as decoration — I don't know how yet, but I will. Bring me 3 of them.",
                QuestReward.of().coins(storyCoins(8, 4)).levelXp(150));

        // The first findNaturalStructure objective, which takes a structure id instead of a count.
        // It is met by the minecraft:mineshaft id.
        register(9,
                QuestObjective.findNaturalStructure("minecraft:mineshaft"),
                "Into the Dungeon",
                "Find a dungeon and tell me how spooky it is. I need to know before I ever consider going near one myself.",
                QuestReward.of().item(() -> new ItemStack(Items.IRON_INGOT, 5)).levelXp(200));

        // This stage's reward carries XP only, with no coins and no items.
        register(10,
                QuestObjective.retrieveItem("minecraft:gunpowder", 5),
                "Definitely Not Suspicious",
                "Bring me 5 gunpowder. I definitely am not going to use this for anything bad, so don't ask.",
                QuestReward.of().levelXp(200));

        // Coins: storyCoins(11, 2) is 30 * 1.5455 ≈ 46.36, which rounds to 46.
        register(11,
                QuestObjective.retrieveItem("minecraft:sand", 4),
                "Too Lazy to Dig",
                "I'm far too lazy to dig this up myself. Bring me 4 sand blocks and we'll call it even.",
                QuestReward.of().coins(storyCoins(11, 2)).levelXp(100));

        // Coins: storyCoins(12, 3) is 45 * (1 + 33/55) = 45 * 1.6 = 72.
        register(12,
                QuestObjective.retrieveItem("minecraft:kelp", 20),
                "A Mysterious Side Income",
                "You're wondering how I afford to pay you when I don't even have a job? That's a secret. Bring me 20 kelp and don't ask again.",
                QuestReward.of().coins(storyCoins(12, 3)).levelXp(100));

        // Structure objective for minecraft:shipwreck. The reward is ten cooked beef and 200 XP.
        register(13,
                QuestObjective.findNaturalStructure("minecraft:shipwreck"),
                "Tales of the Sea",
                "Old tales say there used to be many ships out on the water. Find a shipwreck and tell me — how did they even move?",
                QuestReward.of().item(() -> new ItemStack(Items.COOKED_BEEF, 10)).levelXp(200));

        // Coins: storyCoins(14, 4) is 60 * 1.7091 ≈ 102.55, which rounds to 103.
        register(14,
                QuestObjective.retrieveItem("minecraft:string", 15),
                "Pulling Strings",
                "I've got to pull some string to make more money — bring me 15 and I'll explain later. Maybe.",
                QuestReward.of().coins(storyCoins(14, 4)).levelXp(250));

        // ===== Magic crystals (15 -> 18) =====

        register(15,
                QuestObjective.retrieveItem("adventurermod:magic_crystal", 1),
                "Just a Rock?",
                "What's supposedly so magic about these things? It looks like a rock to me. Bring me one and let's find out.",
                QuestReward.of().item(() -> new ItemStack(ModItems.VOLATILE_CRYSTAL, 1)).levelXp(250));

        // Three rewards are chained on one builder: an item stack lambda, a LoreBookFactory method
        // reference passed in the same item slot, and XP. Both suppliers are handed over rather
        // than built here.
        register(16,
                QuestObjective.retrieveItem("adventurermod:volatile_crystal", 2),
                "Interest Rates",
                "Wait — you're telling me I gave you an actual type of magic crystal? Well now I want it back, with interest. Bring me 2 volatile crystals.",
                QuestReward.of().item(() -> new ItemStack(ModItems.MAGIC_CRYSTAL, 1))
                        .item(LoreBookFactory::ashboundHollow)
                        .levelXp(300));

        // Objective and reward both use mod item ids under the adventurermod namespace. Coins:
        // storyCoins(17, 3) is 45 * 1.8727 ≈ 84.27, which rounds to 84.
        register(17,
                QuestObjective.retrieveItem("adventurermod:crystallized_bone", 1),
                "Farm Wonders",
                "The old book says one of these will make any farm produce wonders! Also, frankly, I don't want this useless green thing near me anymore. Bring me one crystallized bone.",
                QuestReward.of().item(() -> new ItemStack(ModItems.VOLATILE_CRYSTAL, 2)).coins(storyCoins(17, 3)).levelXp(400));

        // Coins: storyCoins(18, 2) is 30 * 1.9273 ≈ 57.82, which rounds to 58. The lore book
        // supplier comes after the coins, so builder calls may be mixed in any order.
        register(18,
                QuestObjective.retrieveItem("adventurermod:magic_string", 1),
                "A Sure Bet",
                "Turns out the bone does nothing without a farm — but this will make me money for sure. Bring me 1 magic string.",
                QuestReward.of().item(() -> new ItemStack(ModItems.CRYSTALLIZED_BONE_MEAL, 2)).coins(storyCoins(18, 2)).item(LoreBookFactory::prismConcord)
                        .levelXp(400));

        // ===== Old golem nemesis (19) =====

        register(19,
                QuestObjective.killMob("minecraft:iron_golem", 1),
                "He Knows Too Much",
                "This one knows too much for my comfort. Deal with him — properly, this time.",
                QuestReward.of().item(() -> new ItemStack(Items.IRON_INGOT, 5))
                        .item(() -> new ItemStack(Items.POPPY, 1)).coins(storyCoins(19, 3)).levelXp(400));

        // ===== More overworld (20 -> 27) =====

        register(20,
                QuestObjective.retrieveItem("minecraft:beef", 20),
                "Big Beef Plans",
                "Maybe this time I'll actually make some money — I always have the best ideas. Bring me 20 raw beef.",
                QuestReward.of().coins(storyCoins(20, 4)).levelXp(200));

        // The reward is two bundles plus 300 XP, with no coins.
        register(21,
                QuestObjective.retrieveItem("minecraft:leather", 10),
                "Second Thoughts on Leather",
                "Maybe I should've used leather instead — the other material never looked right anyway. Bring me 10 leather.",
                QuestReward.of().item(() -> new ItemStack(Items.BUNDLE, 2)).levelXp(300));

        // killMob with a count of 5. Coins: storyCoins(22, 5) is 75 * 2.1455 ≈ 160.91, which
        // rounds to 161.
        register(22,
                QuestObjective.killMob("minecraft:zombie", 5),
                "Who's Training Them?",
                "They're getting faster and stronger for some reason — I wonder who's training them. Clear five and let's find out.",
                QuestReward.of().coins(storyCoins(22, 5)).levelXp(400));

        // Coins: storyCoins(23, 10) is 150 * 2.2 = 330. A lore book supplier is added alongside.
        register(23,
                QuestObjective.killMob("minecraft:skeleton", 10),
                "Justice for My Butt",
                "They were fighting a golem, missed, and shot an arrow straight into my backside! Make ten of them suffer for it.",
                QuestReward.of().coins(storyCoins(23, 10)).item(LoreBookFactory::farstrikeRange).levelXp(500));

        // Coins: storyCoins(24, 3) is 45 * 2.2545 ≈ 101.45, which rounds to 101.
        register(24,
                QuestObjective.retrieveItem("minecraft:wheat_seeds", 40),
                "Starting the Farm",
                "Maybe I really should start that farm after all. Bring me 40 seeds and we'll see if I follow through this time.",
                QuestReward.of().coins(storyCoins(24, 3)).levelXp(200));

        // Coins: storyCoins(25, 10) is 150 * 2.3091 ≈ 346.36, which rounds to 346.
        register(25,
                QuestObjective.retrieveItem("minecraft:bone", 30),
                "So Very Bored",
                "Okay, this needs to go faster. I am so, so bored. Bring me 30 bones and give me something to do with my hands.",
                QuestReward.of().coins(storyCoins(25, 10)).levelXp(500));

        // Coins: storyCoins(26, 10) is 150 * 2.3636 ≈ 354.55, which rounds to 355.
        register(26,
                QuestObjective.retrieveItem("minecraft:tnt", 3),
                "Eliminating the Competition",
                "I'm tired of dealing with this the polite way. I'll simply get rid of the competition. Bring me 3 TNT and don't ask questions.",
                QuestReward.of().coins(storyCoins(26, 10)).levelXp(500));

        // Coins: storyCoins(27, 5) is 75 * 2.4182 ≈ 181.36, which rounds to 181.
        register(27,
                QuestObjective.retrieveItem("minecraft:feather", 20),
                "Someone Snitched",
                "Did you snitch on me? Someone clearly did, and now I have to come up with another genius plan. Bring me 20 feathers in the meantime.",
                QuestReward.of().coins(storyCoins(27, 5)).levelXp(300));

        // ===== Toward the portal, then the Nether (28 -> 50) =====

        register(28,
                QuestObjective.findNaturalStructure("minecraft:desert_pyramid"),
                "Excavation Notes",
                "Take some notes on a desert temple's structure — maybe I can go excavate it myself later.",
                QuestReward.of().coins(storyCoins(28, 5)).levelXp(600));

        // Coins: storyCoins(29, 4) is 60 * 2.5273 ≈ 151.64, which rounds to 152.
        register(29,
                QuestObjective.retrieveItem("minecraft:iron_shovel", 1),
                "Faster With a Shovel",
                "Turns out it's way faster with an actual shovel. Who knew? Bring me one iron shovel.",
                QuestReward.of().coins(storyCoins(29, 4)).levelXp(200));

        // The base count of 20 is the largest in the chain. Coins: storyCoins(30, 20) is 300 *
        // 2.5818 ≈ 774.55, which rounds to 775.
        register(30,
                QuestObjective.retrieveItem("minecraft:iron_ingot", 10),
                "A Genius Plan",
                "I might not have a brain, but I do have a plan. Bring me 10 iron and watch this actually work.",
                QuestReward.of().item(() -> new ItemStack(Items.IRON_SHOVEL, 1)).coins(storyCoins(30, 20)).levelXp(300));

        // Coins: storyCoins(31, 15) is 225 * 2.6364 ≈ 593.18, which rounds to 593. Five iron
        // ingots come with the coins.
        register(31,
                QuestObjective.retrieveItem("minecraft:diamond", 1),
                "The Best Material",
                "Someone told me these are the best material out there. Bring me one diamond so I can see for myself.",
                QuestReward.of().coins(storyCoins(31, 15)).item(() -> new ItemStack(Items.IRON_INGOT, 5)).levelXp(600));

        // Coins: storyCoins(32, 10) is 150 * 2.6909 ≈ 403.64, which rounds to 404.
        register(32,
                QuestObjective.retrieveItem("minecraft:cobbled_deepslate", 64),
                "Nobody Else Has This",
                "No one else in this village has gotten their hands on this yet. Bring me 64 cobbled deepslate and I'll finally be first at something.",
                QuestReward.of().coins(storyCoins(32, 10)).levelXp(700));

        // Structure objective for minecraft:pillager_outpost. The reward is one diamond and no
        // coins.
        register(33,
                QuestObjective.findNaturalStructure("minecraft:pillager_outpost"),
                "They Want My Head",
                "They want my head, I'm sure of it. I need to deal with them — find their outpost first.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(600));

        // killMob for ten pillagers, paid with a diamond and 700 XP.
        register(34,
                QuestObjective.killMob("minecraft:pillager", 10),
                "Can't Find Them Myself",
                "Turns out I can't actually find their outpost myself. Just deal with ten of them directly instead.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(700));

        // Structure objective using the minecraft:mansion id.
        register(35,
                QuestObjective.findNaturalStructure("minecraft:mansion"),
                "Destroy Their Base",
                "Maybe we should destroy their main base entirely. Find the woodland mansion first and report back.",
                QuestReward.of().item(() -> new ItemStack(Items.IRON_INGOT, 10)).levelXp(700));

        // The reward of one diamond comes with 1000 XP, the largest XP so far.
        register(36,
                QuestObjective.killMob("minecraft:vindicator", 10),
                "More Dangerous Than Pillagers",
                "These ones are more dangerous than the regular pillagers, right? Clear ten and let's hope that's the last of them.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(1000));

        // retrieveItem for eight obsidian, paid with two diamonds.
        register(37,
                QuestObjective.retrieveItem("minecraft:obsidian", 8),
                "Riches Beyond the Portal",
                "I saw a portal like this in a book once — who knows how many riches are waiting on the other side. Bring me 8 obsidian.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 2)).levelXp(1000));

        // Structure objective for minecraft:ruined_portal.
        register(38,
                QuestObjective.findNaturalStructure("minecraft:ruined_portal"),
                "Wrong Shape Entirely",
                "Turns out I got the shape completely wrong. Where did I even build mine? That's a secret. Go find a real one and show me how it's actually done.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(600));

        // enterNether takes no arguments, unlike the other objective factories used here. Coins:
        // storyCoins(39, 10) is 150 * 3.0727 ≈ 460.91, which rounds to 461.
        register(39,
                QuestObjective.enterNether(),
                "A Trip to the Nether",
                "Just build one for me and go tell me how it looks over there. I'm — busy. Definitely not scared.",
                QuestReward.of().item(() -> new ItemStack(Items.GOLD_INGOT, 10)).coins(storyCoins(39, 10)).levelXp(1000));

        // The reward is ten gold ingots and XP only.
        register(40,
                QuestObjective.killMob("minecraft:piglin", 10),
                "Greedier Than Me? Impossible",
                "I've heard they're unbelievably greedy. No one can possibly be greedier than me — prove it by clearing ten of them.",
                QuestReward.of().item(() -> new ItemStack(Items.GOLD_INGOT, 10)).levelXp(1000));

        // Coins: storyCoins(41, 4) is 60 * 3.1818 ≈ 190.91, which rounds to 191.
        register(41,
                QuestObjective.killMob("minecraft:zombified_piglin", 10),
                "They Tried to Kill Me",
                "I bumped into one, completely by accident, and suddenly all of them tried to kill me! Clear ten so it never happens again.",
                QuestReward.of().item(() -> new ItemStack(Items.GOLD_NUGGET, 10)).coins(storyCoins(41, 4)).levelXp(1000));

        // Coins: storyCoins(42, 10) is 150 * 3.2364 ≈ 485.45, which rounds to 485.
        register(42,
                QuestObjective.killMob("minecraft:hoglin", 10),
                "Why So Much Blood",
                "They tried to kill me too! Why does everyone down there want blood so badly? Clear ten and let's move on.",
                QuestReward.of().item(() -> new ItemStack(Items.LEATHER, 10)).coins(storyCoins(42, 10)).levelXp(1000));

        // Structure objective for minecraft:bastion_remnant, paid with two gold blocks.
        register(43,
                QuestObjective.findNaturalStructure("minecraft:bastion_remnant"),
                "Ruins of the Bastion",
                "Turns out they live in these old ruins. Find a bastion and tell me what's left of it.",
                QuestReward.of().item(() -> new ItemStack(Items.GOLD_BLOCK, 2)).levelXp(1000));

        // Coins: storyCoins(44, 10) is 150 * 3.3455 ≈ 501.82, which rounds to 502.
        register(44,
                QuestObjective.retrieveItem("minecraft:magma_cream", 20),
                "Burned Once, Never Again",
                "I burned my foot down there once — gotta make sure that never happens again. Bring me 20 magma cream.",
                QuestReward.of().coins(storyCoins(44, 10)).levelXp(1000));

        // Structure objective for minecraft:fortress, with 1200 XP.
        register(45,
                QuestObjective.findNaturalStructure("minecraft:fortress"),
                "Riches in the Fortress",
                "There are supposed to be even more riches waiting in a fortress. Find one and this had better be the last thing I ask of you.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(1200));

        // Coins: storyCoins(46, 15) is 225 * 3.4545 ≈ 777.27, which rounds to 777.
        register(46,
                QuestObjective.retrieveItem("minecraft:blaze_rod", 20),
                "Need More Fuel",
                "Need more fuel — these should be useful. Bring me 20 blaze rods.",
                QuestReward.of().coins(storyCoins(46, 15)).levelXp(1200));

        // Coins: storyCoins(47, 5) is 75 * 3.5091 ≈ 263.18, which rounds to 263. A lore book
        // supplier is also attached.
        register(47,
                QuestObjective.retrieveItem("adventurermod:blazing_crystal", 1),
                "Fuel on the Side",
                "Did you happen to get any of these while you were out looking for the blaze rods? Can it be used as fuel too? Bring me one blazing crystal and let's find out.",
                QuestReward.of().coins(storyCoins(47, 5)).item(LoreBookFactory::cinderDynasty).levelXp(700));

        // Coins: storyCoins(48, 10) is 150 * 3.5636 ≈ 534.55, which rounds to 535.
        register(48,
                QuestObjective.killMob("minecraft:piglin_brute", 3),
                "Get Rid of Them",
                "They chased me and almost hurt me once — I want them gone for good. Kill 3 piglin brutes.",
                QuestReward.of().coins(storyCoins(48, 10)).levelXp(1000));

        // Coins: storyCoins(49, 10) is 150 * 3.6182 ≈ 542.73, which rounds to 543.
        register(49,
                QuestObjective.killMob("minecraft:wither_skeleton", 10),
                "Wicked and Cursed",
                "These are wicked, cursed creatures. I don't think they deserve death, but that's exactly what's coming for them. Kill 10 wither skeletons.",
                QuestReward.of().coins(storyCoins(49, 10)).levelXp(1500));

        // The reward is three diamonds plus a lore book supplier, with no coins.
        register(50,
                QuestObjective.retrieveItem("minecraft:wither_skeleton_skull", 1),
                "Something They've Never Seen",
                "I want to show it to the other villagers — none of them have ever seen one in their whole lives. Bring me a wither skeleton head.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 3)).item(LoreBookFactory::hollowChoir).levelXp(1500));

        // ===== Jungle temple and the ocean (51 -> 54) =====

        register(51,
                QuestObjective.findNaturalStructure("minecraft:jungle_pyramid"),
                "Not Just Nether Treasure",
                "I don't think there's any other treasure left in the nether. Find out if the treasure hidden in this forgotten temple is worth anything.",
                QuestReward.of().coins(storyCoins(51, 10)).levelXp(1000));

        // Structure objective for minecraft:ocean_ruin_cold. Coins: storyCoins(52, 10) is 150 *
        // 3.7818 ≈ 567.27, which rounds to 567.
        register(52,
                QuestObjective.findNaturalStructure("minecraft:ocean_ruin_cold"),
                "Maybe the Ocean Has More",
                "The loot in that jungle temple wasn't very impressive. Maybe we'll find something better out in the cold ocean — find an cold ocean ruin.",
                QuestReward.of().coins(storyCoins(52, 10)).levelXp(1000));

        // Structure objective for minecraft:ocean_monument, paid with one diamond.
        register(53,
                QuestObjective.findNaturalStructure("minecraft:ocean_monument"),
                "A Bigger Monument",
                "Didn't find any good loot in the ruins either, huh? Maybe we'll have better luck in the big monument. Find an ocean monument.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 1)).levelXp(1000));

        // retrieveItem for one sponge, paid with two diamonds.
        register(54,
                QuestObjective.retrieveItem("minecraft:sponge", 1),
                "Ancient Sponges",
                "I forgot to mention — you might find ancient sponges out there, and they sell for a good amount. If you didn't grab one already, go back and bring me one.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 2)).levelXp(1500));

        // ===== Ancient City (55 -> 56) =====

        register(55,
                QuestObjective.retrieveItem("minecraft:sculk_catalyst", 1),
                "Something Almost Alive",
                "I heard from an old villager that there's an ancient city buried deep underground, full of "
                        + "something that almost looks alive — it spreads, it consumes. Find out if we can multiply it. "
                        + "Bring me a sculk catalyst.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 3)).levelXp(2000));

        // Stage 56 equals MAX_STAGE, so it is the last quest reachable through next. Its
        // multiplier would be exactly 4.0, but this reward grants no coins.
        register(56,
                QuestObjective.retrieveItem("minecraft:sculk_sensor", 1),
                "Anything Else Interesting?",
                "Did you find anything else down there that seems interesting? Bring me a sculk sensor.",
                QuestReward.of().item(() -> new ItemStack(Items.DIAMOND, 3)).levelXp(2000));
    }
}
