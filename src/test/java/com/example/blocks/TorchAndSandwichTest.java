/*
 * Plays the Magic Blaze Torch and the sandwich block through console lines on one shared game,
 * checking mob health and fire and the sandwich block entity and item. The torch test places a
 * standing torch and a wall torch, summons mobs near and far from them, and compares health after
 * each 20-tick pulse. The sandwich test builds a sandwich from bread, fillings and a bread cap,
 * then picks it up and checks the nutrition recorded in its data component.
 */
package com.example.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ModBlocks;
import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.Play;
import com.example.SandwichBlockEntity;
import com.example.SandwichContents;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Magic Blaze Torch (standing and on a wall) and the sandwich block, played through the console. */
class TorchAndSandwichTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
    }

    /**
     * Summons at y 64 and returns the first mob of the type found in a box one block wide and
     * three high around that point; `get(0)` throws if none is found.
     */
    static <T extends LivingEntity> T summon(Class<T> type, String id, double x, double z) {
        play.run("summon " + id + " " + x + " 64 " + z);
        return level.getEntitiesOfClass(type, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5)).get(0);
    }

    @Test
    void blazeTorchesBurnUndeadAndHealPassiveOnesEveryPulse() {
        // The standing torch is at 10 64 10 and the wall torch at -10 64 -10.
        play.run("setblock 10 64 10 adventurermod:magic_blaze_torch", "setblock -10 64 -10 adventurermod:magic_blaze_torch_wall");
        assertTrue(level.getBlockState(new BlockPos(-10, 64, -10)).hasProperty(WallTorchBlock.FACING));
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", 12.5, 10.5);
        Villager villager = summon(Villager.class, "minecraft:villager", -8.5, -10.5);
        // The four stones box in the far zombie, six blocks from the torch (16.5 - 10.5).
        play.run("setblock 9 64 16 minecraft:stone", "setblock 11 64 16 minecraft:stone", "setblock 10 64 15 minecraft:stone",
                "setblock 10 64 17 minecraft:stone"); // held there: it does not walk into reach on its way to the player
        Zombie far = summon(Zombie.class, "minecraft:zombie", 10.5, 16.5);
        // The villager's health is lowered so the healing can be seen.
        villager.setHealth(5);
        play.run("tick 20");
        // One pulse in 20 ticks takes 5% of the zombie's maximum health; e.g. 20 becomes 19.
        assertEquals(zombie.getMaxHealth() * 0.95f, zombie.getHealth(), 0.01f, "5% of its max health");
        assertTrue(zombie.isOnFire());
        // Each pulse heals 0.5: 5 becomes 5.5, then 6.0 after the second.
        assertEquals(5.5f, villager.getHealth(), 0.01f);
        assertEquals(far.getMaxHealth(), far.getHealth(), "out of the torch's 4-block reach");
        play.run("tick 20");
        assertEquals(6.0f, villager.getHealth(), 0.01f, "the wall torch pulses every second too");
    }

    @Test
    void breadIngredientsAndABreadCapMakeAHomemadeSandwich() {
        BlockPos pos = new BlockPos(5, 64, -5);
        play.run("give minecraft:bread");
        // Sneaking while using bread on the block below places the sandwich on top of it at y 64.
        play.run("key sneak");
        play.run("use 5 63 -5");
        play.run("key sneak");
        assertSame(ModBlocks.SANDWICH, level.getBlockState(pos).getBlock());
        SandwichBlockEntity sandwich = (SandwichBlockEntity) level.getBlockEntity(pos);

        // Each use takes one item from the held stack: first an apple, then cooked beef.
        play.run("give minecraft:apple 3", "use 5 64 -5", "give minecraft:cooked_beef", "use 5 64 -5");
        play.run("give minecraft:apple", "use 5 64 -5");
        // A third filling is accepted, and a fourth is refused with a message.
        assertTrue(play.run("give minecraft:apple", "use 5 64 -5").contains("already has 3 ingredients"));
        // A diamond is not food, so no filling message is shown.
        assertFalse(play.run("give minecraft:diamond", "use 5 64 -5").contains("ingredients"), "not food: no filling");
        assertFalse(sandwich.canAddIngredient());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        play.run("use 5 64 -5");
        // The apple taken back leaves two fillings.
        assertTrue(player.getMainHandItem().is(Items.APPLE), "an empty hand takes the last filling back");

        play.run("give minecraft:bread", "use 5 64 -5");
        // Bread on top caps the sandwich.
        assertTrue(sandwich.isCapped());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand on a capped sandwich takes the whole block as an item.
        play.run("use 5 64 -5");
        assertTrue(level.getBlockState(pos).isAir());
        ItemStack made = player.getMainHandItem();
        assertTrue(made.is(ModItems.HOMEMADE_SANDWICH));
        SandwichContents contents = made.get(ModDataComponents.SANDWICH_CONTENTS);
        assertEquals(2, contents.ingredients().size());
        // A base of 3 plus half of the apple's 4 and the beef's 8: 3 + 6 = 9.
        assertEquals(3 + (4 + 8) * 0.5f, contents.nutrition(), 0.001f);
    }
}
