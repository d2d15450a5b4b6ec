/*
 * Runs one game in a temporary directory and checks, through play.run commands and
 * inventory-screen clicks, how the mod's foods, brewing recipes and crystallized items behave. A
 * sandwich is built on a block from ingredients and eaten, then FoodEffectUtil.rollEffects is
 * called directly to check how repeated effects merge. Sweets are eaten under hunger, with the
 * food bar set to full as needed, to check the agility buff's duration rules. Brewing goes both
 * through a real brewing stand's screen and straight through the server's PotionBrewing, and the
 * crystallized items are used by right-clicking them onto inventory stacks or onto crops.
 */
package com.example.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.FoodEffectUtil;
import com.example.ModItems;
import com.example.ModMobEffects;
import com.example.Play;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.CropBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Eating a homemade sandwich, pumpkin pie, cake and berry desserts; brewing mana potions; the crystallized items' inventory uses; crystallized bone meal. */
class SweetsBrewingAndCrystalsTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
    }

    @Test
    void aSandwichWithASpiderEyeFeedsByItsContentsAndGivesItsEffects() {
        // Bread is placed while sneaking onto the top of 7 63 -7, so the sandwich grows at 7 64
        // -7; sneaking ends before each ingredient is added there.
        play.run("give minecraft:bread");
        play.run("key sneak");
        play.run("use 7 63 -7");
        play.run("key sneak");
        play.run("give adventurermod:crystallized_spider_eye", "use 7 64 -7", "give minecraft:cooked_beef", "use 7 64 -7",
                "give minecraft:bread", "use 7 64 -7");
        // An empty hand makes the next use on the sandwich block take the finished sandwich.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        play.run("use 7 64 -7");
        assertTrue(player.getMainHandItem().is(ModItems.HOMEMADE_SANDWICH));

        // Hunger at amplifier 255 for 100 ticks starves the food bar to 0 before the sandwich is
        // eaten.
        play.run("/effect give @s minecraft:hunger 5 255", "tick 100", "use");
        assertEquals(8, player.getFoodData().getFoodLevel(), "starved to 0, then 3 + (1 + 8) / 2 = 7.5 rounds to 8");
        MobEffectInstance poison = player.getEffect(MobEffects.POISON);
        assertEquals(3, poison.getAmplifier(), "the spider eye's Poison IV");
        assertFalse(poison.isVisible(), "kept hidden as the ingredient had it");
        assertEquals(3600, player.getEffect(ModMobEffects.STRENGTH_KNOWLEDGE).getDuration());
        assertTrue(player.getMainHandItem().isEmpty());

        // Rolling: an effect rolled twice keeps the stronger amplifier and the longer duration; a 0% chance never rolls.
        ItemStack longPoison = new ItemStack(Items.APPLE), never = new ItemStack(Items.APPLE);
        // Poison at amplifier 0 but for 1200 ticks, always rolled, so that it merges with the
        // eye's stronger but shorter Poison.
        longPoison.set(DataComponents.CONSUMABLE, Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(
                List.of(new MobEffectInstance(MobEffects.POISON, 1200, 0)), 1.0f)).build());
        // Glowing with a roll chance of 0.0, which never comes up.
        never.set(DataComponents.CONSUMABLE, Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(
                List.of(new MobEffectInstance(MobEffects.GLOWING, 100, 0)), 0.0f)).build());
        // The seed is fixed so the rolls come out the same on every run.
        List<MobEffectInstance> rolled = FoodEffectUtil.rollEffects(
                List.of(new ItemStack(ModItems.CRYSTALLIZED_SPIDER_EYE), longPoison, never), RandomSource.create(3));
        assertEquals(4, rolled.size());
        MobEffectInstance merged = rolled.get(0);
        // The merged Poison takes its 1200-tick duration from the apple and its amplifier 3 from
        // the crystallized spider eye.
        assertEquals(List.of(1200, 3), List.of(merged.getDuration(), merged.getAmplifier()));
    }

    @Test
    void pumpkinPieCakeAndBerryDessertsGrantTheAgilityBuff() {
        // Strength knowledge is given first, so the pie must replace it with the agility buff, not
        // add a second stat buff.
        play.run("/effect give @s minecraft:hunger 5 255", "tick 100", "/effect give @s adventurermod:strength_knowledge",
                "give minecraft:pumpkin_pie", "use");
        assertEquals(200, player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration());
        assertFalse(player.hasEffect(ModMobEffects.STRENGTH_KNOWLEDGE), "only one stat buff at a time");
        // The cake is placed as a block and eaten by using it, one slice per use.
        play.run("setblock 3 64 3 minecraft:cake", "use 3 64 3");
        assertEquals(400, player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration(), "bites stack");
        // The pie restores 8 food and a cake slice 2, from an empty bar.
        assertEquals(8 + 2, player.getFoodData().getFoodLevel(), "the pie, then a slice of cake");

        player.getFoodData().setFoodLevel(20);
        play.run("use 3 64 3");
        // At 20 food the cake slice is not eaten, so the duration stays at 400.
        assertEquals(400, player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration(), "a full player gets no buff");
        play.run("give adventurermod:sweet_berry_dessert", "use");
        // 3600, not 400 + 3600: the dessert's buff is set, not added to the cake's.
        assertEquals(3600, player.getEffect(ModMobEffects.AGILITY_KNOWLEDGE).getDuration(), "eaten even when full");
        assertNull(player.getEffect(MobEffects.GLOWING));
        play.run("give adventurermod:glow_berry_dessert", "use");
        assertEquals(3600, player.getEffect(MobEffects.GLOWING).getDuration());
        assertTrue(player.getMainHandItem().isEmpty());
    }

    @Test
    void manaPotionsBrewFromCrystallizedFleshAndABlazingCrystal() {
        // At a brewing stand, three potions (awkward ones: the stand-in's potions have no contents) and Crystallized
        // Rotten Flesh brew into Basic Mana Potions in 400 ticks once the stand has blaze powder, using one flesh.
        play.run("setblock -3 64 3 minecraft:brewing_stand", "use -3 64 3"); // within 8 blocks, or the menu closes
        for (int bottle = 0; bottle < 3; bottle++) {
            play.run("give minecraft:potion");
            // A left click on slot 32 picks up the given potion; the next click puts it down in
            // bottle slot 0, 1 or 2.
            play.clickSlot(32, false); // the main hand, first of the hotbar below the stand and the inventory
            play.clickSlot(bottle, false);
        }
        // Two flesh go into ingredient slot 3 as one stack so the brew can be shown to use only
        // one.
        play.run("give adventurermod:crystallized_rotten_flesh 2");
        play.clickSlot(32, false);
        play.clickSlot(3, false);
        // 401 ticks without blaze powder in fuel slot 4 must leave the potions unchanged.
        play.run("tick 401");
        assertEquals(List.of(Items.POTION, Items.POTION, Items.POTION), bottles(), "no fuel, no brewing");
        play.run("give minecraft:blaze_powder");
        play.clickSlot(32, false);
        play.clickSlot(4, false);
        play.run("tick 400");
        // After 400 ticks with fuel the bottles are still plain potions; the 401st tick turns them
        // into Basic Mana Potions.
        assertEquals(List.of(Items.POTION, Items.POTION, Items.POTION), bottles());
        play.run("tick");
        Item basic = ModItems.BASIC_MANA_POTION;
        assertEquals(List.of(basic, basic, basic), bottles());
        assertEquals(1, Minecraft.getInstance().player.containerMenu.slots.get(3).getItem().getCount(), "one flesh used");
        // Closes the brewing stand's screen before the next steps.
        play.run("key inventory");

        // The server's PotionBrewing is asked directly; note that mix takes the ingredient first
        // while hasMix takes the potion first.
        PotionBrewing brewing = player.getServer().potionBrewing();
        assertTrue(brewing.mix(new ItemStack(ModItems.CRYSTALLIZED_ROTTEN_FLESH), new ItemStack(Items.POTION))
                .is(ModItems.BASIC_MANA_POTION));
        assertTrue(brewing.mix(new ItemStack(ModItems.BLAZING_CRYSTAL), new ItemStack(ModItems.REFINED_MANA_POTION))
                .is(ModItems.ADVANCED_MANA_POTION));
        assertFalse(brewing.hasMix(new ItemStack(ModItems.BASIC_MANA_POTION), new ItemStack(ModItems.BLAZING_CRYSTAL)),
                "a Basic potion must be refined first");
        assertFalse(brewing.hasMix(new ItemStack(ModItems.REFINED_MANA_POTION), new ItemStack(ModItems.CRYSTALLIZED_ROTTEN_FLESH)));
    }

    /** The items in the brewing stand's bottle slots, as its screen shows them. */
    static List<Item> bottles() {
        // Reads the client's open menu, whose first three slots are the brewing stand's bottle
        // slots, so this only works while that screen is open.
        return Minecraft.getInstance().player.containerMenu.slots.subList(0, 3).stream().map(slot -> slot.getItem().getItem()).toList();
    }

    @Test
    void crystallizedFleshSlimeMagicStringAndManaPotionWorkOnStacksInTheInventory() {
        // /enchant curses a chestplate (it refuses what the chestplate can't take).
        play.run("give minecraft:iron_chestplate", "/enchant @s minecraft:binding_curse", "/enchant @s minecraft:protection 2");
        // Sharpness is refused for the chestplate, and the refusal shows up as chat in the run
        // output.
        assertTrue(play.run("/enchant @s minecraft:sharpness").contains("[chat] item.minecraft.iron_chestplate cannot support that enchantment"));
        // The curse is looked up by its id in the built-in enchantment registry; Protection goes
        // through its key in Enchantments.
        Holder<Enchantment> curse = RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("binding_curse")));
        Holder<Enchantment> protection = RegistryAccess.BUILT_IN.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.PROTECTION);
        ItemStack cursed = player.getMainHandItem();
        assertEquals(List.of(1, 2), List.of(cursed.get(DataComponents.ENCHANTMENTS).getLevel(curse),
                cursed.get(DataComponents.ENCHANTMENTS).getLevel(protection)));
        // The cursed chestplate leaves the main hand and is put in inventory slot 11 below.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.setDamageValue(200);
        Inventory inventory = player.getInventory();
        // Inventory slots 9 to 12 sit at the same indices in the player's inventory screen, and
        // hotbar slot 0 at index 36, which is why the clicks below use those numbers.
        inventory.setItem(9, new ItemStack(Items.POTION));
        inventory.setItem(10, sword);
        inventory.setItem(11, cursed);
        inventory.setItem(12, new ItemStack(Items.AMETHYST_SHARD, 2));

        // Each is picked up from the hotbar and right-clicked onto a stack in the inventory screen.
        play.run("give adventurermod:crystallized_rotten_flesh 2", "key inventory");
        play.clickSlot(36, false);
        play.clickSlot(9, true);
        assertTrue(inventory.getItem(9).is(ModItems.BASIC_MANA_POTION), "right-clicked onto a bottle it infuses it");
        // Only one of the two carried flesh is used on the one bottle; the rest goes back to slot
        // 36.
        assertEquals(1, player.containerMenu.getCarried().getCount());
        play.clickSlot(36, false);

        play.run("give adventurermod:magic_string");
        play.clickSlot(36, false);
        play.clickSlot(10, true);
        // An iron sword has 250 durability, so it mends by 250 / 4 = 62 in integer division: 200 -
        // 62 = 138.
        assertEquals(200 - 250 / 4, inventory.getItem(10).getDamageValue(), "mends a quarter of the durability");
        assertTrue(player.containerMenu.getCarried().isEmpty());

        play.run("give adventurermod:crystallized_slime_ball");
        play.clickSlot(36, false);
        play.clickSlot(11, true);
        ItemEnchantments left = inventory.getItem(11).get(DataComponents.ENCHANTMENTS);
        assertEquals(List.of(0, 2), List.of(left.getLevel(curse), left.getLevel(protection)), "curses go, the rest stays");
        assertTrue(player.containerMenu.getCarried().isEmpty());

        play.run("give adventurermod:basic_mana_potion");
        play.clickSlot(36, false);
        play.clickSlot(12, true);
        assertEquals(1, inventory.getItem(12).getCount(), "an Amethyst Shard refines the potion");
        // The refined potion lands in hotbar slot 0, from which the Basic potion was picked up.
        assertTrue(inventory.getItem(0).is(ModItems.REFINED_MANA_POTION));
        play.run("key inventory");
    }

    @Test
    void crystallizedBoneMealGrowsTheCropsInA3x3AreaForOneItem() {
        // A 4 by 3 field of wheat at x 19 to 22, z 19 to 21, so that one column lies outside the 3
        // by 3 area around 20 64 20.
        for (int x = 19; x <= 22; x++) {
            for (int z = 19; z <= 21; z++) play.run("setblock " + x + " 64 " + z + " minecraft:wheat");
        }
        play.run("give adventurermod:crystallized_bone_meal 2", "use 20 64 20");
        for (int x = 19; x <= 22; x++) {
            for (int z = 19; z <= 21; z++) {
                int age = player.level().getBlockState(new BlockPos(x, 64, z)).getValue(CropBlock.AGE);
                // Only x 19 to 21 must have grown; the x = 22 column, one block beyond the area,
                // stays at age 0.
                assertEquals(x <= 21, age > 0, "crop at " + x + "," + z + " aged " + age);
            }
        }
        assertEquals(1, player.getMainHandItem().getCount(), "one item for the whole area");

        // Using it on 30 64 30, where no crop grows, must not use up an item.
        play.run("use 30 64 30");
        assertEquals(1, player.getMainHandItem().getCount(), "nothing to grow, nothing used");
        // Instabuild is turned on only for this use, so a use at 22 64 20 grows that column
        // without using the stack.
        player.getAbilities().instabuild = true;
        play.run("use 22 64 20");
        player.getAbilities().instabuild = false;
        assertTrue(player.level().getBlockState(new BlockPos(22, 64, 20)).getValue(CropBlock.AGE) > 0);
        assertEquals(1, player.getMainHandItem().getCount(), "free in creative");
    }
}
