/*
 * Checks that player progression survives a disconnect and a death. The first test fills
 * PlayerData and quits, which writes it to an NBT file named by the player's UUID. It then builds
 * a new ServerPlayer with the same UUID and fires the JOIN event, so a separate PlayerData is
 * loaded and its bonuses are reapplied. The second test kills the player and checks the 1%
 * level-XP penalty. After the respawn it checks that attributes are rebuilt on the new entity and
 * that the loss reached the client as an XpLossPacket, which an observer registered once in start
 * adds to the client list.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.WeaponMasteryType;
import com.example.network.XpLossPacket;
import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data written on disconnect and read back on the next join; kept (less the death XP) on respawn. */
class SavingTest {
    @TempDir
    static Path dir;
    static Play play;
    /**
     * Never cleared, so the exact list check in the death test covers every XpLossPacket observed
     * since start.
     */
    static final List<Object> client = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        ClientPlayNetworking.standin$observe(XpLossPacket.TYPE, p -> client.add(p));
    }

    /** The same player as a fresh entity, as the server makes one on join. */
    static ServerPlayer freshEntity(ServerPlayer old) {
        // Reusing the old UUID lets the join find the file saved under it, and "Player" matches
        // the name the commands address.
        ServerPlayer p = new ServerPlayer(old.level().getServer(), old.level(), new GameProfile(old.getUUID(), "Player"));
        p.setPos(0.5, 64, 0.5);
        return p;
    }

    @Test
    void dataIsSavedOnDisconnectAndLoadedOnTheNextJoin() throws Exception {
        ServerPlayer player = play.game.player();
        play.run("/adventurer set level Player 5");
        PlayerData data = PlayerDataManager.get(player);
        data.strengthXp = 1234;
        data.mana = 17;
        data.setSkillTier1(Skill.SWIFT_FEET);
        data.weaponMasteryXp.put(WeaponMasteryType.AXE, 77);
        // Quitting is what writes the file that the next line looks for under
        // saves/world/adventurermod.
        play.game.quit();
        assertTrue(Files.exists(dir.resolve("saves/world/adventurermod/" + player.getUUID() + ".nbt")));

        MinecraftServer server = player.level().getServer();
        ServerPlayer again = freshEntity(player);
        server.getPlayerList().addPlayer(again);
        // A join is simulated by adding the entity to the player list and then calling the JOIN
        // invoker directly, with no packet sender.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(again.connection, null, server);
        PlayerData loaded = PlayerDataManager.get(again);
        // A different object proves that the values below were read from disk and not from the
        // instance still held in memory.
        assertNotSame(data, loaded);
        assertEquals(5, loaded.level);
        assertEquals(1234, loaded.strengthXp);
        assertEquals(17, loaded.mana);
        assertEquals(Skill.SWIFT_FEET, loaded.getSkillTier1());
        assertEquals(77, loaded.weaponMasteryXp.get(WeaponMasteryType.AXE));
        // Base speed 0.1 times Swift Feet's 1.2 is 0.12, and being above that shows the level
        // bonus applies on top.
        assertTrue(again.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.1 * 1.2, "level and skill bonuses are back on");
    }

    @Test
    void dyingCostsOnePercentOfLevelXpAndTheRespawnedPlayerKeepsTheRest() {
        ServerPlayer player = play.game.player();
        PlayerData data = PlayerDataManager.get(player);
        data.level = 3;
        data.levelXp = 6_000;
        data.setSkillTier5(Skill.ENHANCED_CONSTITUTION);
        player.hurtServer(player.level(), player.level().damageSources().magic(), 1000f);
        assertTrue(player.isDeadOrDying());
        // Trace: 6,000 plus 10 from Defence training is 6,010; 1% of that is 60.1, and the
        // expected 5,950 shows that 60 is taken.
        assertEquals(6_010 - 60, data.levelXp, "the hit trained Defence (+10 level XP), then 1% went");

        play.run("respawn");
        // play.game.player() is read again because the respawn gives a new entity, on which the
        // bonuses must be rebuilt.
        ServerPlayer respawned = play.game.player();
        assertEquals(28.0, respawned.getAttributeValue(Attributes.MAX_HEALTH), 1e-9, "skills re-applied to the new entity");
        assertTrue(respawned.getAttributeValue(Attributes.ATTACK_DAMAGE) > 1.0 + 3 * 0.8, "level bonuses too");
        // The 60 lost XP reaches the client as exactly one packet, and the pending amount is back
        // to zero once it was sent.
        assertEquals(List.of(new XpLossPacket(60)), client);
        assertEquals(0, data.pendingXpLoss);
        // Clears the tier-5 skill so that the other test in this class starts without its health
        // bonus.
        data.setSkillTier5(null);
    }
}
