/*
 * Checks the quest rules against one shared player from a test game started once in a temporary
 * directory. The rules are when a random giver's roll turns purple, how a quest counts each
 * requirement on its own and caps it, and that story, random and purple quests and the village
 * giver records come back unchanged after a save. All tests share the static player and its data.
 * The first and third tests read an empty tag into the shared progress first, so whatever another
 * test left there cannot change their rolls.
 */
package com.example.quest;

import static org.junit.jupiter.api.Assertions.*;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Play;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules quests rest on: purple milestones, per-requirement counts, and what survives a save. */
class QuestRulesTest {

    /**
     * Static, so the one directory is created before the shared game starts and serves every test
     * in the class.
     */
    @TempDir
    static Path dir;
    /**
     * One player for the whole class; tests that change its state do not undo it.
     */
    static ServerPlayer player;
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        player = new Play(dir).game.player();
        // The tests change this data object in place, and the scheduler reads it back, so they see
        // each other's changes.
        data = PlayerDataManager.get(player);
    }

    @Test
    void purpleQuestOnlyAtTheMilestoneOncePerTemplateAndLevel() {
        QuestProgress progress = data.questProgress;
        // Reading an empty tag wipes earlier progress, so the completed count starts at 0 and no
        // purple quest is held or completed.
        progress.readFromNbt(new CompoundTag());
        UUID giver = UUID.randomUUID();

        assertFalse(RandomGiverScheduler.rollQuest(player, data, giver).isPurple, "no milestone at 0");
        // 19 completed quests is still short of a milestone, while 40 reaches one at the player's
        // current level.
        progress.completedRandomQuestCount = 19;
        assertFalse(RandomGiverScheduler.rollQuest(player, data, giver).isPurple);
        progress.completedRandomQuestCount = 40;
        ActiveQuest purple = RandomGiverScheduler.rollQuest(player, data, giver);
        assertEquals("lost_caravan", purple.purpleTemplateId, "the only template open at level 0");

        // While this purple quest is held, even a new giver at the milestone only gets a plain
        // quest.
        progress.addRandomQuest(purple);
        assertFalse(RandomGiverScheduler.rollQuest(player, data, UUID.randomUUID()).isPurple, "one purple at a time");
        // The quest is dropped and its template marked completed, so the same count and level have
        // no template left to offer.
        progress.removeRandomQuest(giver);
        progress.markPurpleCompleted("lost_caravan");
        assertFalse(RandomGiverScheduler.rollQuest(player, data, giver).isPurple, "none left for this level");
        // Raising the level opens a different template; the level stays at 2 for any later test in
        // this class.
        data.level = 2;
        assertEquals("bone_tithe", RandomGiverScheduler.rollQuest(player, data, giver).purpleTemplateId);
    }

    @Test
    void requirementsCountApartAndCapAtTheirAmount() {
        // Each of this template's zombie and skeleton requirements caps at 10. So setting 15 is
        // accepted but stored as 10, an untouched requirement reads 0, and a type outside the list
        // is refused.
        ActiveQuest tithe = ActiveQuest.forPurple(PurpleQuestRegistry.get("bone_tithe"), UUID.randomUUID());
        assertTrue(tithe.setCount("minecraft:zombie", 15));
        assertEquals(10, tithe.count("minecraft:zombie"));
        assertEquals(0, tithe.count("minecraft:skeleton"));
        assertFalse(tithe.isObjectiveSatisfied());
        assertFalse(tithe.setCount("minecraft:creeper", 1), "not a requirement");
        tithe.setCount("minecraft:skeleton", 10);
        // Satisfied only once every requirement has reached its amount.
        assertTrue(tithe.isObjectiveSatisfied());

        // A freshly started story quest for stage 9 counts as a location objective and is not yet
        // satisfied.
        ActiveQuest structure = ActiveQuest.forStory(StoryQuestRegistry.get(9), UUID.randomUUID());
        assertTrue(structure.isLocationObjective());
        assertFalse(structure.isObjectiveSatisfied());
    }

    @Test
    void questsAndGiverStatesSurviveASave() {
        // Resets the shared progress so the roll below cannot come out purple from the first
        // test's count of 40.
        data.questProgress.readFromNbt(new CompoundTag());
        UUID storyGiver = UUID.randomUUID();
        UUID randomGiver = UUID.randomUUID();
        // A separate progress object, so the save covers only what is set up here.
        QuestProgress before = new QuestProgress();
        before.storyStageCompleted = 5;
        // With 5 stages completed, beginning the next one starts stage 6.
        before.beginNextStoryStage(storyGiver, new BlockPos(16, 64, 32));
        before.storyQuest.setCount("minecraft:zombie", 1);
        // Overwritten after the start, so the check shows this field is saved on its own.
        before.storyQuest.lastKnownGiverPos = new BlockPos(1, 2, 3);
        ActiveQuest random = RandomGiverScheduler.rollQuest(player, data, randomGiver);
        // The rolled quest's target id is its requirement key, so this sets 2 kills against the
        // rolled target.
        random.setCount(random.resolveTargetId(), 2);
        before.addRandomQuest(random);
        ActiveQuest purple = ActiveQuest.forPurple(PurpleQuestRegistry.get("bone_tithe"), UUID.randomUUID());
        purple.setCount("minecraft:skeleton", 4);
        before.addRandomQuest(purple);
        // The template is marked completed without a quest for it being held, to show the mark
        // survives by itself.
        before.markPurpleCompleted("lost_caravan");
        before.completedRandomQuestCount = 21;

        CompoundTag nbt = new CompoundTag();
        before.writeToNbt(nbt);
        QuestProgress after = new QuestProgress();
        after.readFromNbt(nbt);
        assertEquals(6, after.storyQuest.stage);
        assertEquals(1, after.storyQuest.count("minecraft:zombie"));
        assertEquals(storyGiver, after.storyQuest.giverUuid);
        assertEquals(new BlockPos(1, 2, 3), after.storyQuest.lastKnownGiverPos);
        ActiveQuest r = after.getRandomQuest(randomGiver);
        // The reloaded quest is compared by its resolved title, requirements, objective and
        // reward, since it is a new object.
        assertEquals(random.resolveTitle(), r.resolveTitle());
        assertEquals(random.resolveRequirements(), r.resolveRequirements());
        assertEquals(random.resolveObjectiveType(), r.resolveObjectiveType());
        assertEquals(random.resolveReward().levelXpAmount(), r.resolveReward().levelXpAmount());
        assertEquals(2, r.count(random.resolveTargetId()));
        // A purple quest is stored among the random quests under its own giver's id.
        ActiveQuest p = after.getRandomQuest(purple.giverUuid);
        assertTrue(p.isPurple);
        assertEquals(4, p.count("minecraft:skeleton"));
        assertTrue(after.hasCompletedPurple("lost_caravan"));
        assertEquals(21, after.completedRandomQuestCount);

        // Giver states: a village's giver, a replaced dead giver and a lost one.
        UUID dead = UUID.randomUUID(), heir = UUID.randomUUID(), lost = UUID.randomUUID();
        // Giver records live per level, not per player.
        VillageQuestGiverState state = VillageQuestGiverState.get(player.level());
        state.setGiver(new BlockPos(0, 0, 0), dead);
        state.markDead(dead, new BlockPos(5, 64, 5), 100);
        // The heir takes over the dead giver's village, and the dead one is no longer counted dead
        // afterwards.
        state.replace(dead, heir);
        state.markDead(lost, new BlockPos(9, 64, 9), 200);
        state.markLost(lost);
        // Writes the level's saved data so that the state below is read back through a new
        // overworld level of the same server.
        player.level().getDataStorage().saveAndJoin();
        VillageQuestGiverState loaded = VillageQuestGiverState.get(new ServerLevel(player.getServer(), Level.OVERWORLD));
        assertEquals(new BlockPos(0, 0, 0), loaded.findVillageOriginByGiver(heir));
        assertNull(loaded.findVillageOriginByGiver(dead));
        // Looking up the replaced giver leads to its heir.
        assertEquals(heir, loaded.currentGiver(dead));
        assertTrue(loaded.isDead(lost) && loaded.isPermanentlyLost(lost));
        assertFalse(loaded.isDead(dead));
    }
}
