/*
 * Takes one player through quitting, rejoining, dying and respawning on a single server. It checks
 * that adventurer data survives the trip through the save and that attribute bonuses return after
 * each step. The tests run in @Order because the second depends on the first: the Swift Feet skill
 * set before quitting is what keeps movement speed raised after the respawn. Rejoining is done by
 * hand, firing the join hooks in turn.
 */
package com.example.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.AdventurerSaveData;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Data loaded on join and saved on quit, the death penalty, bonuses re-applied on respawn. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JoinQuitRespawnTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerPlayer player;
    /**
     * Kept in a field because after quit() the player is no longer in the player list but the
     * server is still needed.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        server = player.getServer();
    }

    @Test
    @Order(1)
    void quitSavesAndJoiningAgainLoads() throws Exception {
        // These settings give the later checks something to find again: level 4 and Swift Feet in
        // the info output, and the speed bonus.
        play.run("/adventurer set level Player 4", "/adventurer skill set Player tier1 SWIFT_FEET",
                "/adventurer set stat Player strength 1200", "/adventurer quest spawn storygiver 1");
        play.game.quit();
        assertNull(server.getPlayerList().getPlayer(player.getUUID()), "the player left");
        // Reads the stored record directly; -1 is returned if "level" was never written.
        assertEquals(4, AdventurerSaveData.load(player).getInt("level").orElse(-1), "saved by the disconnect handler");
        // Searches the world folder recursively, and the try-with-resources closes the stream that
        // Files.walk opens.
        try (var files = Files.walk(dir.resolve("saves/world"))) {
            assertTrue(files.anyMatch(f -> f.toString().endsWith(".dat")), "level saved data written when the server stops");
        }

        // The same player joins again, as the game joins a player: its data comes back from the save.
        server.getPlayerList().addPlayer(player);
        // Fired in the order the game fires them: entity load, then the client joining, then the
        // play-ready JOIN event, after which the data and bonuses are expected back.
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(player, player.level());
        Minecraft.getInstance().standin$join(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, server);
        String info = play.run("/adventurer info");
        assertTrue(info.contains("§eLevel: §f4"), info);
        assertTrue(info.contains("Swift Feet"), info);
        // Movement speed above 0.1 is taken as the sign that the Swift Feet bonus is active again.
        assertTrue(player.getAttribute(Attributes.MOVEMENT_SPEED).getValue() > 0.1, "bonuses re-applied on join");
    }

    @Test
    @Order(2)
    void deathCostsOnePercentAndRespawnReappliesBonuses() {
        // Level XP of 300 makes the 1% loss an exact 3.
        play.run("/adventurer set level Player 5", "/adventurer set xp Player 300");
        PlayerData data = PlayerDataManager.get(player);
        // An item placed in the extra slots, to show that it is dropped on death.
        data.extraSlots.setItem(0, new ItemStack(Items.DIAMOND));

        play.run("/kill");
        assertTrue(player.isDeadOrDying());
        // 1% of the level XP is lost (the fatal hit's defence training may add a little first).
        assertEquals(3, data.pendingXpLoss);
        // 300 - 3 = 297 is the lower end of the range; the upper end of 307 allows for a little
        // defence XP added by the fatal hit before the loss.
        assertTrue(data.levelXp >= 297 && data.levelXp <= 307, "levelXp " + data.levelXp);
        assertTrue(data.extraSlots.getItem(0).isEmpty());
        // Looks within 2 blocks of where the player died for a dropped diamond.
        assertFalse(player.level().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(2),
                e -> e.getItem().is(Items.DIAMOND)).isEmpty(), "extra-slot items dropped where the player died");

        // The game respawns the player as a new entity with a fresh attribute map, then fires AFTER_RESPAWN.
        play.run("respawn");
        // Fetched again because the respawn replaces the entity; player still points to the dead
        // one.
        ServerPlayer respawned = play.game.player();
        assertNotSame(player, respawned);
        assertTrue(respawned.getAttribute(Attributes.ATTACK_DAMAGE)
                .hasModifier(Identifier.fromNamespaceAndPath("adventurermod", "level_attack_damage")), "level bonus re-applied");
        assertTrue(respawned.getAttribute(Attributes.MOVEMENT_SPEED).getValue() > 0.1, "Swift Feet re-applied");
        // The pending loss of 3 from the death is shown on the HUD.
        assertTrue(play.run("hud").contains(" -3 Level XP\n"), "the XP loss is shown after respawning");
        play.run("tick 100");
        assertFalse(play.run("hud").contains(" -3 Level XP\n"), "and fades");
        // Read from the new entity's data, which shows that the pending loss was cleared, not just
        // hidden.
        assertEquals(0, PlayerDataManager.get(respawned).pendingXpLoss);
    }
}
