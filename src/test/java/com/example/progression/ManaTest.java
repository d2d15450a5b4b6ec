/*
 * Checks mana spending and the regeneration timing, then how SkillApplier derives max mana and the
 * regen interval from Magic XP, level and Mana Control, on one shared game.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.LevelEventHandler;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.SkillApplier;
import com.example.network.FirstSpellPacket;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Max mana from Magic and level, regeneration at the player's interval, spending on casts. */
class ManaTest {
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
    void castingSpendsManaAndTrainsMagicThenManaRegeneratesAtTheInterval() {
        data.setSkillTier2(Skill.BODY_ENHANCEMENT); // 20 mana, 24 Magic XP
        data.mana = 50;
        ClientPlayNetworking.send(new FirstSpellPacket()); // the cast key
        // 50 minus the spell's 20 leaves 30.
        assertEquals(30, data.mana);
        assertEquals(24, data.magicXp);

        data.mana = 0;
        // From 0, one full interval restores one point.
        play.run("tick " + data.manaRegenInterval);
        assertEquals(1, data.mana);
        // One tick short of the next interval nothing changes. The following tick adds the second
        // point.
        play.run("tick " + (data.manaRegenInterval - 1));
        assertEquals(1, data.mana, "not before the next interval");
        play.run("tick");
        assertEquals(2, data.mana);
    }

    @Test
    void maxManaGrowsWithMagicTiersLevelsAndManaControlAndCapsCurrentMana() {
        data.magicXp = 1001; // tier 2
        data.level = 4;
        data.setSkillTier1(null);
        SkillApplier.apply(player, data);
        // Expected 240 times 1.10, rounded, which is 264, with a regen interval of 101.
        assertEquals(Math.round((50 + 2 * 95) * 1.10f), data.maxMana);
        assertEquals(105 - 2 * 2, data.manaRegenInterval);

        data.setSkillTier1(Skill.MANA_CONTROL);
        SkillApplier.apply(player, data);
        // Mana Control also multiplies the same 240 by 1.15: 240 × 1.15 × 1.10 = 303.6, which
        // rounds to 304.
        assertEquals(Math.round(240 * 1.15f * 1.10f), data.maxMana);

        data.mana = 1000;
        data.magicXp = 0;
        data.level = 0;
        data.setSkillTier1(null);
        // Back at zero Magic XP and level 0, the maximum falls to 50, and apply lowers the 1000
        // current mana to it.
        SkillApplier.apply(player, data);
        assertEquals(50, data.maxMana);
        assertEquals(50, data.mana, "current mana is cut to the new maximum");
        // 500 XP is still tier 0, 501 is tier 1 and 15,000 is tier 12.
        assertEquals(0, LevelEventHandler.getStatTierIndex(500));
        assertEquals(1, LevelEventHandler.getStatTierIndex(501));
        assertEquals(12, LevelEventHandler.getStatTierIndex(15000));
    }
}
