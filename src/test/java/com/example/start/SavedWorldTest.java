package com.example.start;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quit saves the world and the player; the next start in the same folder, in a new game process, has them back. */
class SavedWorldTest {
    @Test
    void aChargedManaWellTheInventoryADroppedItemAndAHoppersItemsAreThereOnTheNextStart(@TempDir Path dir) throws Exception {
        Play play = new Play(dir);
        play.run("setblock 4 64 4 adventurermod:mana_well", "give adventurermod:magic_crystal", "use 4 64 4", "tick 200",
                "setblock 5 64 5 adventurermod:magic_blaze_torch", "break 5 64 5", "give minecraft:diamond 5",
                "setblock 6 64 6 minecraft:hopper");
        ((Container) play.game.player().level().getBlockEntity(new BlockPos(6, 64, 6))).setItem(2, new ItemStack(Items.GLASS_BOTTLE, 3));
        play.game.quit();

        // The dropped torch still lies where the block was broken: the player picks it up there.
        String next = Play.startAgain(dir, "tp 5.5 64 5.5", "tick", "key inventory", "screen", "key inventory",
                "give minecraft:quartz", "use 4 64 4", "hud", "give minecraft:gold_block", "use 4 64 4", "hud", "use 6 64 6", "screen");
        assertTrue(next.contains(" 5 minecraft:diamond\n") && next.contains(" 1 adventurermod:magic_blaze_torch\n"), next);
        assertTrue(next.contains(" 3 minecraft:glass_bottle\n"), "the hopper kept its bottles: " + next);
        assertTrue(next.contains("must be fully charged"), "the well is there: " + next);
        assertFalse(next.contains("needs at least 100 mana"), "with the 100 mana it had: " + next);
    }
}
