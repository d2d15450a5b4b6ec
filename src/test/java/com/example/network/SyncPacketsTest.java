/*
 * Triggers each server-to-client sync through a real server action in one shared game and inspects
 * what the client received. Each test registers its own listen observers, and these keep
 * collecting for the rest of the run. So a test either clears its lists or reads from their end
 * whenever earlier actions may have sent the same type.
 */
package com.example.network;

import static com.example.network.Packets.listen;
import static com.example.network.Packets.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.WeaponMasteryType;
import com.example.entity.ModEntityTypes;
import com.example.entity.StarvyEntity;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each server-to-client sync, triggered by its server action and arriving through its codec at a client receiver. */
class SyncPacketsTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
    }

    @Test
    void everySecondThePlayerDataAndQuestGiverStatusAreSent() {
        List<SyncPlayerDataPacket> synced = listen(SyncPlayerDataPacket.TYPE);
        List<QuestGiverStatusSyncPacket> givers = listen(QuestGiverStatusSyncPacket.TYPE);
        play.run("/adventurer set level @s 3");
        data.questProgress.beginNextStoryStage(java.util.UUID.randomUUID(), BlockPos.ZERO);
        // Cleared after the setup, so only syncs sent during the next 20 ticks are counted.
        // Exactly one is expected there, one per second.
        synced.clear();
        givers.clear();
        play.run("tick 20");
        assertEquals(1, synced.size());
        assertEquals(3, synced.get(0).data().getInt("level").orElseThrow());
        assertEquals(data.maxMana, synced.get(0).data().getInt("maxMana").orElseThrow(), "maxMana is added for the client");
        // The first giver entry carries the story quest begun above.
        assertEquals(data.questProgress.storyQuest.questId, givers.get(0).entries().get(0).questId());
    }

    @Test
    void xpGainAndMasteryAreSentWhenEarned() {
        List<XpGainPacket> gains = listen(XpGainPacket.TYPE);
        List<MasterySyncPacket> mastery = listen(MasterySyncPacket.TYPE);
        // Adding 40 XP sends a gain labelled Level.
        play.run("/adventurer add xp @s 40");
        assertEquals("Level", gains.get(gains.size() - 1).label());
        play.run("/adventurer mastery set @s sword 2");
        assertEquals(data.weaponMasteryXp.get(WeaponMasteryType.SWORD), mastery.get(mastery.size() - 1).masteryXp().get(WeaponMasteryType.SWORD));
        // The mastery value must also be positive, so a sync of zeros cannot pass.
        assertTrue(mastery.get(mastery.size() - 1).masteryXp().get(WeaponMasteryType.SWORD) > 0);
    }

    @Test
    void mobLevelIsSentWhenAMobIsScaled() {
        List<MobLevelSyncPacket> levels = listen(MobLevelSyncPacket.TYPE);
        String out = play.run("summon minecraft:zombie 4 64 4");
        // Pulls the number after "summoned <type> as" out of the command output as the entity id.
        int id = Integer.parseInt(out.replaceAll("(?s).*summoned \\S+ as (\\d+).*", "$1"));
        assertTrue(levels.stream().anyMatch(p -> p.entityId() == id), levels.toString());
    }

    @Test
    void soupCauldronColorAndHudTextAreSent() {
        List<ModHudTextPayload> hud = listen(ModHudTextPayload.TYPE);
        List<SoupCauldronActiveSyncPacket> soup = listen(SoupCauldronActiveSyncPacket.TYPE);
        // With nothing below the cauldron, using an apple on it yields the cold-water HUD text.
        play.run("setblock 2 64 2 minecraft:water_cauldron", "give minecraft:apple", "use 2 64 2");
        assertTrue(hud.get(hud.size() - 1).text().contains("The water is cold"));
        // A magma block under the cauldron lets the same use make it active, which sends its
        // position.
        play.run("setblock 2 63 2 minecraft:magma_block", "give minecraft:apple", "use 2 64 2");
        assertEquals(new BlockPos(2, 64, 2), soup.get(soup.size() - 1).pos());
    }

    @Test
    void carryingAStarvyIsSent() {
        List<StarvyCarrySyncPacket> carry = listen(StarvyCarrySyncPacket.TYPE);
        StarvyEntity starvy = ModEntityTypes.STARVY.create(player.level(), EntitySpawnReason.COMMAND);
        starvy.setPos(1, 64, 1);
        player.level().addFreshEntity(starvy);
        starvy.tame(player);
        // The empty-hand use on the tamed Starvy happens between two sneak key commands, and the
        // resulting sync must carry a non-null tag.
        play.run("key sneak");
        play.run("give minecraft:air", "use " + starvy.getId());
        play.run("key sneak");
        assertNotNull(carry.get(carry.size() - 1).tag());
    }

    @Test
    void oldBundleRewardsAreSent() {
        List<OldBundleRewardPacket> rewards = listen(OldBundleRewardPacket.TYPE);
        play.run("give adventurermod:old_bundle", "use");
        assertFalse(rewards.get(0).items().isEmpty());
    }

    @Test
    void anUnknownGiftStatIsIgnored() {
        // One point to spend, so a wrongly applied stat would show up as 0.
        data.giftPoints = 1;
        // An empty reply means no chat message was sent for the unknown stat.
        assertEquals("", send(play, new ApplyGiftPacket("LUCK")), "an unknown stat is ignored");
        assertEquals(1, data.giftPoints);
    }
}
