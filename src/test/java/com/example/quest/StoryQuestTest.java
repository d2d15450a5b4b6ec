package com.example.quest;

import static org.junit.jupiter.api.Assertions.*;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Play;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story line, from a natural village giver through every objective kind to stage 56. */
class StoryQuestTest {

    @TempDir
    static Path dir;

    /** Runs console lines; what the player saw, without formatting codes. */
    static String run(Play play, String... lines) {
        // Strips each "§" and the character after it, the formatting codes, so assertions match
        // plain text.
        return play.run(lines).replaceAll("§.", "");
    }

    /** Summons an entity and returns its id number. */
    static int summon(Play play, String type, int x, int z) {
        String out = run(play, "summon " + type + " " + x + " 64 " + z);
        // The summon output ends with the new entity's id, taken after the last space.
        return Integer.parseInt(out.substring(out.lastIndexOf(' ') + 1).trim());
    }

    static Villager nitwit(Play play, int x, int z) {
        ServerLevel level = play.game.player().level();
        Villager v = (Villager) level.getEntity(summon(play, "minecraft:villager", x, z));
        // Giver and outsider are both nitwits, so being inside a village is the only difference
        // between them.
        v.setVillagerData(v.getVillagerData().withProfession(level.registryAccess(), VillagerProfession.NITWIT));
        return v;
    }

    /** A stone floor at y 63 around x z, as the start lays around the spawn, for a test that plays elsewhere (things fall). */
    static void floor(ServerLevel level, int x, int z) {
        // 33 by 33 blocks: from x-16 to x+16 and from z-16 to z+16.
        for (int dx = -16; dx <= 16; dx++) {
            for (int dz = -16; dz <= 16; dz++) {
                level.setBlockAndUpdate(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState());
            }
        }
    }

    static void addStructure(ServerLevel level, String id, int x, int z) {
        // A start in the chunk holding x z (x >> 4, so 0 gives chunk 0). Its box spans 16 blocks
        // each way and y 0 to 128, so a spot near x z lies inside it.
        level.structureManager().addStart(Identifier.parse(id), new StructureStart(new Structure() {},
                new ChunkPos(x >> 4, z >> 4), new BoundingBox(x - 16, 0, z - 16, x + 16, 128, z + 16)));
    }

    @Test
    void storyLineFromVillageGiverToTheLastStage() throws Exception {
        Play play = new Play(dir);
        ServerPlayer player = play.game.player();
        ServerLevel level = player.level();
        PlayerData data = PlayerDataManager.get(player);
        QuestProgress progress = data.questProgress;
        addStructure(level, "minecraft:village_plains", 0, 0);
        Villager giver = nitwit(play, 5, 5);
        floor(level, 40, 40);
        Villager outsider = nitwit(play, 40, 40); // no village there: never a story giver
        int id = giver.getId();

        // 100 ticks let the village giver be chosen and its marker mounted.
        run(play, "tick 100");
        assertNotNull(VillageQuestGiverState.get(level).findVillageOriginByGiver(giver.getUUID()));
        assertNull(VillageQuestGiverState.get(level).findVillageOriginByGiver(outsider.getUUID()));
        assertTrue(giver.getPassengers().stream().anyMatch(p -> p instanceof Display.ItemDisplay), "green marker rides the giver");

        // Stage 1, a hand-in: the wheat already carried counts at once; turning in takes it and pays.
        String out = run(play, "give minecraft:wheat 12", "use " + id);
        assertTrue(out.contains("Story quest accepted: Low on Food"), out);
        assertTrue(out.contains("Objective complete"), out);
        assertTrue(QuestBookFactory.playerHasBookFor(player, "story_1"));
        out = run(play, "use " + id);
        assertTrue(out.contains("Quest complete: Low on Food"), out);
        // The hand-in takes all 12 wheat and pays 2 bread and 50 level XP.
        assertEquals(0, QuestInventorySyncScheduler.countItem(player, "minecraft:wheat"));
        assertEquals(2, QuestInventorySyncScheduler.countItem(player, "minecraft:bread"));
        assertEquals(50, data.levelXp);
        assertFalse(QuestBookFactory.playerHasBookFor(player, "story_1"));

        // Stage 2 follows from the same giver, with its book: punch an iron golem once.
        assertEquals(2, progress.storyQuest.stage);
        assertTrue(QuestBookFactory.playerHasBookFor(player, "story_2"));
        out = run(play, "use " + id);
        assertTrue(out.contains("not done yet"), out);
        // One attack on the summoned golem completes the objective.
        out = run(play, "attack " + summon(play, "minecraft:iron_golem", 3, 3));
        assertTrue(out.contains("Objective complete: A Grudge Against Golems"), out);
        run(play, "use " + id);
        assertEquals(2, progress.storyStageCompleted);
        assertTrue(QuestInventorySyncScheduler.countItem(player, "adventurermod:copper_coin") > 0, "coins paid");

        // Stage 6: kill a zombie.
        run(play, "/adventurer quest story setstage Player 5", "use " + id);
        assertEquals(6, progress.storyQuest.stage);
        run(play, "/effect give @s minecraft:resistance 15 4"); // punched to death, it hits back: the player outlasts it
        int zombie = summon(play, "minecraft:zombie", 2, 2);
        // At most 40 rounds of an attack and 10 ticks; the loop stops once the zombie is gone.
        for (int i = 0; i < 40 && level.getEntity(zombie) != null; i++) run(play, "attack " + zombie, "tick 10");
        assertTrue(progress.storyQuest.isObjectiveSatisfied());

        // Stage 9: find a mineshaft, noticed on the next second's sync.
        run(play, "/adventurer quest story setstage Player 8", "use " + id);
        assertEquals(9, progress.storyQuest.stage);
        // The first 20 ticks show nothing is found; the second 20 run after a mineshaft is added
        // at the origin.
        run(play, "tick 20");
        assertFalse(progress.storyQuest.objectiveComplete, "no mineshaft here");
        addStructure(level, "minecraft:mineshaft", 0, 0);
        out = run(play, "tick 20");
        assertTrue(progress.storyQuest.objectiveComplete, out);

        // Stage 39: enter the Nether.
        run(play, "/adventurer quest story setstage Player 38", "use " + id);
        assertEquals(39, progress.storyQuest.stage);
        // The player spends 20 ticks in a new Nether level, and the objective stays complete after
        // the return.
        ServerLevel nether = new ServerLevel(level.getServer(), Level.NETHER);
        player.teleportTo(nether, 0, 64, 0, java.util.Set.of(), 0, 0, false);
        run(play, "tick 20");
        player.teleportTo(level, 0.5, 64, 0.5, java.util.Set.of(), 0, 0, false);
        assertTrue(progress.storyQuest.objectiveComplete);

        // Stage 56 is the last: after it nothing more is offered.
        run(play, "/adventurer quest story setstage Player 55", "use " + id);
        assertEquals(56, progress.storyQuest.stage);
        out = run(play, "use " + id);
        assertTrue(out.contains("not done yet"), out);
        out = run(play, "/adventurer quest story complete Player", "use " + id);
        assertTrue(out.contains("completed the whole storyline"), out);
        assertTrue(progress.storyComplete());
        out = run(play, "use " + id);
        assertFalse(out.contains("accepted"), out);
    }
}
