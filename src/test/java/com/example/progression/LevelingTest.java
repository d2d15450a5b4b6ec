/*
 * Checks level XP and levelling on one shared game. Observers registered once record the
 * XpGainPacket and ModHudTextPayload values that reach the client, and each test clears that list
 * before acting.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.LevelEventHandler;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.network.ModHud;
import com.example.network.ModHudTextPayload;
import com.example.network.XpGainPacket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Level XP, levels, gifts, toast, XP rate; the HUD text reaches the client. */
class LevelingTest {
    @TempDir
    static Path dir;
    static Play play;
    static final List<Object> client = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        // What reaches the client, seen beside the mod's own receivers.
        ClientPlayNetworking.standin$observe(XpGainPacket.TYPE, p -> client.add(p));
        ClientPlayNetworking.standin$observe(ModHudTextPayload.TYPE, p -> client.add(p));
    }

    /** Summons a zombie and punches it (1 damage a hit) until it dies; returns what the player saw. */
    static String killZombie() {
        // Keeps the digits after " as " in the summon output as the zombie's id.
        String id = play.run("summon minecraft:zombie 2 64 0").replaceAll("(?s).* as (\\d+).*", "$1");
        List<String> lines = new ArrayList<>();
        // Twenty rounds of one attack and ten ticks give a 20 HP zombie time to take 20
        // single-point hits.
        for (int i = 0; i < 20; i++) lines.addAll(List.of("attack " + id, "tick 10"));
        return play.run(lines.toArray(String[]::new));
    }

    @Test
    void killingMobsRaisesTheLevelWithAGiftAndAToastAtTheXpRate() {
        PlayerData data = PlayerDataManager.get(play.game.player());
        data.level = 0;
        // 490 plus the zombie's 10 reaches level 1, which also grants one gift point.
        data.levelXp = 490;
        data.giftPoints = 0;
        client.clear();
        String seen = killZombie();
        assertTrue(client.contains(new XpGainPacket("Level", 10)), "a 20 HP zombie gives 10: " + client);
        assertEquals(1, data.level);
        assertEquals(1, data.giftPoints);
        assertTrue(seen.contains("Level Up!") && seen.contains("Adventurer Level §l1"), seen);

        play.run("/adventurer xprate 2x");
        // At 2x the 7 XP is sent as 14.
        LevelEventHandler.addLevelXp(play.game.player(), data, 7); // as a quest reward does
        play.run("/adventurer xprate 1x");
        assertEquals(new XpGainPacket("Level", 14), client.get(client.size() - 1));
    }

    @Test
    void levelRulesStopAtTheCapCarryFractionsAndGrantAGiftPerLevel() {
        ServerPlayer player = play.game.player();
        PlayerData data = PlayerDataManager.get(player);
        data.level = 0;
        data.levelXp = 0;
        data.giftPoints = 0;
        // 4,999 XP clears 2,500 for level 2 but not 5,000. The next single point makes level 3.
        LevelEventHandler.addLevelXp(player, data, 4_999);
        assertEquals(2, data.level, "2,500 reached, 5,000 not");
        LevelEventHandler.addLevelXp(player, data, 1);
        assertEquals(3, data.level);
        // Three levels from zero, so three gift points, one per level.
        assertEquals(3, data.giftPoints);

        // At half rate each point is worth 0.5, and the fraction is carried. So the second half
        // completes one point, and levelXp goes from 5,000 to 5,001.
        LevelEventHandler.setXpMultiplier(0.5);
        LevelEventHandler.addLevelXp(player, data, 1);
        LevelEventHandler.addLevelXp(player, data, 1);
        LevelEventHandler.setXpMultiplier(1.0);
        assertEquals(5_001, data.levelXp, "two halves make one");

        data.level = PlayerData.MAX_LEVEL;
        data.levelXp = 400_000;
        // At MAX_LEVEL the added XP is dropped and the level stays.
        LevelEventHandler.addLevelXp(player, data, 1_000);
        assertEquals(400_000, data.levelXp);
        assertEquals(PlayerData.MAX_LEVEL, data.level);
    }

    @Test
    void hudTextReachesTheClient() {
        client.clear();
        // The short form fills in 10 for the third value, an empty string and 0 for the rest, as
        // the first expected payload shows.
        ModHud.show(play.game.player(), "§bMana Well: 3 XP", 40);
        ModHud.show(play.game.player(), "Upgrade ready", 60, 2, "well@1,2,3", 4.5f);
        assertEquals(List.of(new ModHudTextPayload("§bMana Well: 3 XP", 40, 10, "", 0f),
                new ModHudTextPayload("Upgrade ready", 60, 2, "well@1,2,3", 4.5f)), client);
    }
}
