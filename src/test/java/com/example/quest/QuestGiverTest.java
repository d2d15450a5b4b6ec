/*
 * Drives the quest givers through Play commands. Nitwit villagers become random givers after
 * ticks, story givers stand in villages placed with addStructure, and "use" on a villager takes or
 * hands in its quest. Results are read from the shared player's QuestProgress. Giver status
 * packets sent to the client are collected in statuses, and lastStatus picks the newest status for
 * a quest id. Before each test the quests are reset, the inventory emptied and statuses cleared.
 * Tests move to x 0, 1000, 2000, 3000 or 4000, and the last four floors are laid once in start.
 * The helper methods come from StoryQuestTest.
 */
package com.example.quest;

import static com.example.quest.StoryQuestTest.addStructure;
import static com.example.quest.StoryQuestTest.floor;
import static com.example.quest.StoryQuestTest.nitwit;
import static com.example.quest.StoryQuestTest.run;
import static com.example.quest.StoryQuestTest.summon;
import static org.junit.jupiter.api.Assertions.*;

import com.example.Play;
import com.example.PlayerDataManager;
import com.example.network.QuestGiverStatusSyncPacket;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Random and purple quests, givers with their markers and statuses, and quest books. Each test plays in its own corner of the world, on a floor of its own. */
class QuestGiverTest {

    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;
    static QuestProgress progress;
    /**
     * Filled by the observer registered in start and emptied before each test, so it holds only
     * the current test's packets.
     */
    static final List<QuestGiverStatusSyncPacket> statuses = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
        progress = PlayerDataManager.get(player).questProgress;
        ClientPlayNetworking.standin$observe(QuestGiverStatusSyncPacket.TYPE, p -> statuses.add(p));
        // Floors at x 1000, 2000, 3000 and 4000, z 0, one for each test that plays away from
        // spawn.
        for (int x = 1000; x <= 4000; x += 1000) {
            floor(level, x, 0);
        }
    }

    @BeforeEach
    void reset() {
        run(play, "/adventurer quest reset Player");
        // Every slot is emptied so that coin, string and book counts start from zero.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        statuses.clear();
    }

    static Display.ItemDisplay marker(Villager v) {
        // The marker is the first ItemDisplay riding the villager, and null means it has none.
        return (Display.ItemDisplay) v.getPassengers().stream().filter(p -> p instanceof Display.ItemDisplay).findFirst().orElse(null);
    }

    static void complete(ActiveQuest quest) {
        // Sets each requirement's count to its target amount, so the next turn-in finds the quest
        // done without gathering anything.
        for (QuestObjective.Requirement req : quest.resolveRequirements()) quest.setCount(req.targetId(), req.amount());
    }

    static byte lastStatus(String questId) {
        // Walks the packets newest first and the entries within each, returning the first status
        // for questId. It gives −1 when none was sent.
        for (int i = statuses.size() - 1; i >= 0; i--) {
            for (QuestGiverStatusSyncPacket.Entry e : statuses.get(i).entries()) {
                if (e.questId().equals(questId)) return e.status();
            }
        }
        return -1;
    }

    @Test
    void randomGiverOffersQuestsThenAPurpleOneAndRetires() {
        run(play, "tp 1000 64 0");
        Villager giver = nitwit(play, 1004, 4);
        int id = giver.getId();
        // An empty output shows that use does nothing before the tracker has registered the
        // nitwit.
        assertTrue(run(play, "use " + id).isEmpty(), "not a giver yet");

        // 1200 ticks let the tracker register the nitwit as a giver and give it its marker.
        run(play, "tick 1200");
        assertTrue(RandomQuestGiverTracker.isRegistered(giver.getUUID()));
        assertNotNull(marker(giver), "yellow marker");
        Villager second = nitwit(play, 1008, 4);
        run(play, "tick 1200");
        // A second nitwit stays unregistered after another 1200 ticks while the first is still a
        // giver.
        assertFalse(RandomQuestGiverTracker.isRegistered(second.getUUID()), "one random giver around at a time");

        // Setting the count to 19 makes the next completion the 20th, the milestone the purple
        // check below relies on.
        run(play, "/adventurer quest random setcount Player 19");
        String out = run(play, "use " + id);
        assertTrue(out.contains("Quest accepted"), out);
        ActiveQuest quest = progress.getRandomQuest(giver.getUUID());
        assertFalse(quest.isPurple);
        complete(quest);
        out = run(play, "use " + id);
        assertTrue(out.contains("Quest complete: " + quest.resolveTitle()), out);
        // 19 + 1 = 20 completed random quests.
        assertEquals(20, progress.completedRandomQuestCount);
        assertTrue(QuestInventorySyncScheduler.countItem(player, "adventurermod:copper_coin")
                + QuestInventorySyncScheduler.countItem(player, "adventurermod:iron_coin") > 0, "coins paid");

        // The 20th completed random quest brings a purple one from the registry.
        out = run(play, "use " + id);
        assertTrue(out.contains("Purple quest accepted"), out);
        quest = progress.getRandomQuest(giver.getUUID());
        assertTrue(quest.isPurple);
        assertNotNull(PurpleQuestRegistry.get(quest.purpleTemplateId));
        // Using the giver while the purple quest is unfinished only reports that it is not done
        // yet.
        out = run(play, "use " + id);
        assertTrue(out.contains("not done yet"), out);
        complete(quest);
        run(play, "use " + id);
        assertTrue(progress.hasCompletedPurple(quest.purpleTemplateId));

        // The third turn-in retires the giver and takes its marker.
        out = run(play, "use " + id);
        // The use above took a new quest, because the purple quest for this milestone has already
        // been done.
        quest = progress.getRandomQuest(giver.getUUID());
        assertFalse(quest.isPurple, "a purple quest comes once per milestone");
        complete(quest);
        run(play, "use " + id);
        assertFalse(RandomQuestGiverTracker.isRegistered(giver.getUUID()));
        assertNull(marker(giver));
        // A retired giver gives no output on use, like a villager that never was a giver.
        assertTrue(run(play, "use " + id).isEmpty());
    }

    @Test
    void aRandomQuestForStringIsFinishedWithString() {
        run(play, "tp 0 64 0"); // on the floor around the spawn, where the command stands its givers
        Villager giver = null;
        ActiveQuest quest = null;
        // Each new random giver rolls one request of the pool; ask new ones until one wants string.
        for (int i = 0; i < 200 && (quest == null || !quest.resolveTitle().equals("Tangled Up")); i++) {
            // Each pass spawns a new random giver and finds the registered villager within 8
            // blocks that has no quest yet. The loop stops after 200 tries or when the title is
            // "Tangled Up".
            run(play, "/adventurer quest spawn randomgiver");
            giver = level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(8),
                    v -> RandomQuestGiverTracker.isRegistered(v.getUUID()) && progress.getRandomQuest(v.getUUID()) == null).get(0);
            run(play, "use " + giver.getId());
            quest = progress.getRandomQuest(giver.getUUID());
        }
        // amount is the string count that the quest's first requirement asks for.
        int amount = quest.resolveRequirements().get(0).amount();
        // 64 string covers the amount, and the turn-in takes exactly amount, leaving 64 − amount.
        String out = run(play, "give minecraft:string 64", "use " + giver.getId());
        assertTrue(out.contains("Quest complete: Tangled Up"), out);
        assertEquals(64 - amount, QuestInventorySyncScheduler.countItem(player, "minecraft:string"));
    }

    @Test
    void markersShowToTheRightPlayersAndADeadGiverIsReplaced() {
        run(play, "tp 2000 64 0");
        addStructure(level, "minecraft:village_desert", 2000, 0);
        // After 100 ticks, the nitwit inside the desert village has a story giver's marker.
        Villager giver = nitwit(play, 2003, 3);
        run(play, "tick 100");
        Display.ItemDisplay marker = marker(giver);
        assertNotNull(marker);

        // A player who finished the story does not see a story giver's marker; one who needs it does.
        ServerPlayer done = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "Done"));
        // storyStageCompleted at maxStage marks this player as finished with the story before it
        // joins.
        PlayerDataManager.get(done).questProgress.storyStageCompleted = StoryQuestRegistry.maxStage();
        level.getServer().getPlayerList().addPlayer(done);
        // On join, the finished player receives a remove packet for the marker entity, while the
        // test player receives none.
        assertTrue(done.connection.sent.stream().anyMatch(p -> p instanceof ClientboundRemoveEntitiesPacket r
                && r.entityIds()[0] == marker.getId()));
        assertFalse(player.connection.sent.stream().anyMatch(p -> p instanceof ClientboundRemoveEntitiesPacket r
                && r.entityIds()[0] == marker.getId()));
        level.getServer().getPlayerList().removePlayer(done);

        // Using the giver starts story_1. The test player is sent the marker as an add packet, and
        // the status becomes ALIVE.
        run(play, "use " + giver.getId());
        assertTrue(player.connection.sent.stream().anyMatch(p -> p instanceof ClientboundAddEntityPacket a && a.entity() == marker));
        assertEquals(QuestGiverStatusSyncPacket.STATUS_ALIVE, lastStatus("story_1"));

        // The giver dies: the client hears "searching"; a villager nearby takes over the quest and the village.
        String out = "";
        // Attacks repeat every 10 ticks, at most 40 times, until the giver is dead. Their outputs
        // are joined to look for the death message.
        for (int i = 0; i < 40 && giver.isAlive(); i++) out += run(play, "attack " + giver.getId(), "tick 10");
        assertTrue(out.contains("has died"), out);
        assertEquals(QuestGiverStatusSyncPacket.STATUS_SEARCHING, lastStatus("story_1"));
        assertTrue(marker.isRemoved());
        // A villager summoned nearby in the same village. After 100 ticks it has taken over the
        // quest.
        Villager heir = (Villager) level.getEntity(summon(play, "minecraft:villager", 2010, 0));
        out = run(play, "tick 100");
        assertTrue(out.contains("has a new giver"), out);
        assertEquals(heir.getUUID(), progress.storyQuest.giverUuid);
        // The heir is recorded in the village giver state as well as on the story quest.
        assertNotNull(VillageQuestGiverState.get(level).findVillageOriginByGiver(heir.getUUID()));
        assertNotNull(marker(heir));
        assertEquals(QuestGiverStatusSyncPacket.STATUS_ALIVE, lastStatus("story_1"));
    }

    @Test
    void aRandomGiverWithNoOneToTakeOverIsLost() {
        run(play, "tp 3000 64 0");
        Villager giver = nitwit(play, 3004, 4);
        // 1200 ticks make the nitwit a random giver before use takes its quest.
        run(play, "tick 1200", "use " + giver.getId());
        String questId = progress.getRandomQuest(giver.getUUID()).questId;
        // Killing the only villager on this floor leaves no one to take over, and the status turns
        // to SEARCHING at once.
        giver.kill(level);
        assertEquals(QuestGiverStatusSyncPacket.STATUS_SEARCHING, lastStatus(questId));
        // Waiting 200 ticks beyond LOST_AFTER_TICKS makes sure the limit has passed, turning
        // SEARCHING into LOST.
        run(play, "tick " + (QuestGiverReassignmentHandler.LOST_AFTER_TICKS + 200));
        assertEquals(QuestGiverStatusSyncPacket.STATUS_LOST, lastStatus(questId));
    }

    @Test
    void questBookFollowsItsQuestLeavesATrailAndCountsTheInventory() {
        run(play, "tp 4000 64 0");
        addStructure(level, "minecraft:village_taiga", 4000, 0);
        Villager giver = nitwit(play, 4010, 0);
        // After 100 ticks the nitwit in the taiga village is a story giver, and use starts story_1
        // with its book in the main hand.
        run(play, "tick 100", "use " + giver.getId());
        ItemStack book = player.getMainHandItem();
        assertTrue(page(book).contains("Wheat: 0/12"), page(book));

        // Carried wheat counts on the next second's sync, and the book is rewritten.
        player.getInventory().add(new ItemStack(Items.WHEAT, 5));
        String out = run(play, "tick 20");
        // After the 20-tick sync, storyQuest.progress counts the 5 carried wheat. The book's page
        // is rewritten, and the same line appears in the output.
        assertEquals(5, progress.storyQuest.progress);
        assertTrue(page(player.getMainHandItem()).contains("Wheat: 5/12"), page(player.getMainHandItem()));
        assertTrue(out.contains("Wheat: 5/12"), out);

        // Holding the book draws a trail towards the giver; the trail stops when the book is put away.
        player.connection.sent.clear();
        // The sent packets were cleared just before, so only this 10-tick window's particles are
        // counted.
        run(play, "tick 10");
        List<ClientboundLevelParticlesPacket> trail = player.connection.sent.stream()
                .filter(p -> p instanceof ClientboundLevelParticlesPacket).map(p -> (ClientboundLevelParticlesPacket) p).toList();
        assertFalse(trail.isEmpty());
        // The giver stands at x 4010, so every particle must lie between the player's x and 4011.
        assertTrue(trail.stream().allMatch(p -> p.x() > player.getX() && p.x() < 4011), "between the player and the giver");
        // Emptying slot 0, where the book is held, puts it away, and no particles follow.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        player.connection.sent.clear();
        run(play, "tick 10");
        assertTrue(player.connection.sent.stream().noneMatch(p -> p instanceof ClientboundLevelParticlesPacket));
        assertFalse(QuestBookFactory.playerHasBookFor(player, "story_1"));
        // With no book left in the inventory, the give command hands out a new one for story_1.
        run(play, "/adventurer quest give book Player");
        assertTrue(QuestBookFactory.playerHasBookFor(player, "story_1"), "a lost book is reissued");
    }

    static String page(ItemStack book) {
        // Reads the raw text of the first page from the stack's written book content.
        return book.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().get(0).raw().getString();
    }
}
