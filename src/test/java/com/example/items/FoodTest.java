/*
 * Cooks a cauldron soup through console commands and checks each gate in turn: unheated water, an
 * unmixed pot, simmering time, then ladling and eating. One Play game is built in start and its
 * player is shared.
 */
package com.example.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.ModMobEffects;
import com.example.Play;
import com.example.SoupContents;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Soups cooked in a cauldron over magma, from the console. */
class FoodTest {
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
    void soupCooksOverMagmaIsMixedWithAShovelAndLadledWithBowls() {
        // A water cauldron at y 65 with nothing under it yet. Using beef on it must leave the beef
        // in hand.
        play.run("setblock 6 65 0 minecraft:water_cauldron", "give minecraft:beef", "use 6 65 0");
        assertEquals(1, player.getMainHandItem().getCount(), "cold water takes nothing");

        // Magma goes under the cauldron and the beef goes in. A bowl used before any mixing stays
        // a bowl.
        play.run("setblock 6 64 0 minecraft:magma_block", "use 6 65 0", "give minecraft:bowl", "use 6 65 0");
        assertTrue(player.getMainHandItem().is(Items.BOWL), "no soup before it is mixed");
        // After redstone and a shovel are used on it, 199 ticks pass. The two bowls must still be
        // untouched, and one more tick lets a bowl ladle out the soup.
        play.run("give minecraft:redstone", "use 6 65 0", "give minecraft:wooden_shovel", "use 6 65 0",
                "tick 199", "give minecraft:bowl 2", "use 6 65 0");
        assertEquals(2, player.getMainHandItem().getCount(), "still simmering");
        play.run("tick", "use 6 65 0");
        ItemStack soup = null;
        // Scans the whole inventory, since the ladled soup need not land in the main hand.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.HOMEMADE_SOUP)) soup = player.getInventory().getItem(i);
        }
        assertNotNull(soup, "a bowl ladles out a soup");
        assertEquals(1, player.getMainHandItem().getCount());
        SoupContents contents = soup.get(ModDataComponents.SOUP_CONTENTS);
        assertEquals(4, contents.nutrition(), "2 + 3/4 of the beef's nutrition");

        // The soup is put in hand for the later use to eat it.
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, soup);
        // Strong hunger for 5 seconds over 100 ticks drains food, so the level after eating can be
        // compared with the soup's nutrition.
        play.run("/effect give @s minecraft:hunger 5 255", "tick 100", "use");
        assertNotNull(player.getEffect(ModMobEffects.DEFENCE_KNOWLEDGE));
        assertTrue(player.getMainHandItem().is(Items.BOWL), "the bowl is left");
        assertEquals(4, player.getFoodData().getFoodLevel(), "the soup feeds");
    }
}
