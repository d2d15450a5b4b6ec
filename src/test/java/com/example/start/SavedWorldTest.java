/*
 * Builds a small scene, quits, reads the saved region file, then starts again in the same folder
 * and checks the restored state only through the text that the second start prints. The folder
 * comes from a method-level @TempDir because both starts, through new Play and Play.startAgain,
 * must use the same path.
 */
package com.example.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quit saves the world and the player; the next start in the same folder, in a new game process, has them back. */
class SavedWorldTest {
    @Test
    void aChargedManaWellTheInventoryADroppedItemAndAHoppersItemsAreThereOnTheNextStart(@TempDir Path dir) throws Exception {
        // Each test gets its own game here, since the second start reuses this folder.
        Play play = new Play(dir);
        // The well at 4,64,4 is charged for 200 ticks and the one at -4,64,-4 for only 20, so only
        // the second is still charging. The torch is broken to leave a dropped item, and the
        // diamonds and the hopper give the inventory and a block entity something to save.
        play.run("setblock 4 64 4 adventurermod:mana_well", "give adventurermod:magic_crystal", "use 4 64 4", "tick 200",
                "setblock 5 64 5 adventurermod:magic_blaze_torch", "break 5 64 5",
                "setblock -4 64 -4 adventurermod:mana_well", "give adventurermod:magic_crystal", "use -4 64 -4", "tick 20",
                "give minecraft:diamond 5", "setblock 6 64 6 minecraft:hopper");
        ((Container) play.game.player().level().getBlockEntity(new BlockPos(6, 64, 6))).setItem(2, new ItemStack(Items.GLASS_BOTTLE, 3));
        // The display sits in the block above the charging well.
        assertFalse(play.game.player().level().getEntitiesOfClass(Display.ItemDisplay.class, new AABB(new BlockPos(-4, 65, -4))).isEmpty(),
                "the charging well shows its crystal");
        play.game.quit();
        // The server stopping unloads the chunks first: the wells sweep their displays, so none is saved.
        ListTag saved = NbtIo.read(dir.resolve("saves/world/region/overworld.dat")).getList("Entities").orElseThrow();
        // Every entity saved in the region is checked, so a single item_display anywhere fails the
        // test.
        for (int i = 0; i < saved.size(); i++) {
            assertFalse(saved.getCompound(i).orElseThrow().getString("id").orElseThrow().equals("minecraft:item_display"), "no display is saved");
        }

        // The dropped torch still lies where the block was broken: the player picks it up there.
        String next = Play.startAgain(dir, Stream.concat(Stream.of("tp 5.5 64 5.5", "tick", "key inventory", "screen", "key inventory",
                "give minecraft:quartz", "use 4 64 4", "hud", "give minecraft:gold_block", "use 4 64 4", "hud", "use 6 64 6", "screen",
                "tick 20"), IntStream.rangeClosed(1, 30).mapToObj(id -> "where " + id)).toArray(String[]::new));
        // The diamonds were in the inventory when saved, and the torch was picked up at 5.5, 5.5
        // after the second start.
        assertTrue(next.contains(" 5 minecraft:diamond\n") && next.contains(" 1 adventurermod:magic_blaze_torch\n"), next);
        assertTrue(next.contains(" 3 minecraft:glass_bottle\n"), "the hopper kept its bottles: " + next);
        // Using quartz on the first well gets the "fully charged" reply, which shows that the well
        // block came back.
        assertTrue(next.contains("must be fully charged"), "the well is there: " + next);
        // The gold block is accepted, so the well still holds the 100 mana it had before quitting.
        assertFalse(next.contains("needs at least 100 mana"), "with the 100 mana it had: " + next);
        // The "where" lines print positions for entity ids 1 to 30; exactly one at -3.50 65.51
        // -3.50 means the crystal display above the charging well was created again once, not
        // duplicated.
        assertEquals(1, next.lines().filter(l -> l.endsWith(" -3.50 65.51 -3.50")).count(), "the charging well has its one crystal: " + next);
    }
}
