/*
 * Tests stat training and its effects on one shared player. Strength, Defence and Agility XP are
 * raised by real hits, incoming damage and sprinting driven through Play. Tiers are checked as
 * changes in attribute values. LimiterPacket and setLimiterPct scale a stat's bonus down. Defence
 * damage reduction is compared against a value built from LevelBonusApplier and StatApplier,
 * including the cap.
 */
package com.example.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.LevelBonusApplier;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.StatApplier;
import com.example.network.LimiterPacket;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stats trained by hitting, being hit and sprinting; tiers on attributes; limiters; Defence and level damage rules. */
class StatsTest {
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

    /** A zombie held by stone on four sides, so it cannot walk up to the player and hit it. */
    static LivingEntity zombie() {
        // Stone at x 2 and 4 and at z −1 and 1 surrounds block 3,64,0. The zombie is summoned at
        // that block's centre.
        play.run("setblock 2 64 0 minecraft:stone", "setblock 4 64 0 minecraft:stone", "setblock 3 64 -1 minecraft:stone", "setblock 3 64 1 minecraft:stone");
        String id = play.run("summon minecraft:zombie 3.5 64 0.5").replaceAll("(?s).* as (\\d+).*", "$1");
        return (LivingEntity) player.level().getEntity(Integer.parseInt(id));
    }

    @Test
    void trainingRaisesStatsAndTiersPutBonusesOnTheAttributes() {
        LivingEntity zombie = zombie();
        // 500 is one short of Tier I, which this single hit reaches at 501.
        data.strengthXp = 500;
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The 10 ticks let the tier-up message and the new damage bonus arrive before reading.
        String seen = play.run("attack " + zombie.getId(), "tick 10");
        assertEquals(501, data.strengthXp);
        assertTrue(seen.contains("Strength reached Tier §lI"), seen);
        assertTrue(player.getAttributeValue(Attributes.ATTACK_DAMAGE) > damage + 0.6);

        // The limiter screen sends its percentage: the bonus shrinks with it.
        double full = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // At 1% almost all of the bonus is gone, so damage falls more than 0.6 below full. The
        // next packet restores 100 for the checks that follow.
        ClientPlayNetworking.send(new LimiterPacket("STRENGTH", 1));
        assertTrue(player.getAttributeValue(Attributes.ATTACK_DAMAGE) < full - 0.6);
        ClientPlayNetworking.send(new LimiterPacket("STRENGTH", 100));

        int defence = data.defenceXp;
        zombie.setHealth(20f);
        // A mobAttack source from the zombie counts as being hit, which is what trains Defence.
        player.hurtServer(player.level(), player.level().damageSources().mobAttack(zombie), 4f);
        assertTrue(data.defenceXp > defence, "taking a hit trains Defence");

        int agility = data.agilityXp;
        player.setSprinting(true);
        play.run("tick 40");
        // Sprinting is switched off after the 40 ticks so that later ticks do not keep training
        // Agility.
        player.setSprinting(false);
        assertEquals(agility + 2, data.agilityXp, "sprinting trains Agility every 2 s");
    }

    @Test
    void defenceAndLevelCutPhysicalHitsUpToTheCap() {
        LivingEntity zombie = zombie(); // summoned at level 0: no spell of a levelled one reaches the next tests
        data.level = 4;
        data.defenceXp = 5001; // tier 6
        player.setHealth(20f);
        player.invulnerableTime = 0; // a fresh hit, past the last one's hit immunity
        player.hurtServer(player.level(), player.level().damageSources().mobAttack(zombie), 10f);
        // The reduction adds the level-4 part and the tier-6 Defence part. Expected damage is 10 ×
        // (1 − reduction) × the tier-6 mitigation multiplier, taken from full 20 health.
        float reduction = LevelBonusApplier.getDamageReduction(4) + StatApplier.getDefenceReduction(6, 1f);
        float expected = 10f * (1f - reduction) * StatApplier.getMitigationMultiplier(6, 1f);
        assertEquals(20f - expected, player.getHealth(), 1e-4);


        data.level = 15;
        data.defenceXp = 15000; // with 10 gifts, tier 22: 0.295 + 0.55 passes the 75% cap
        data.defenceGifts = 10;
        player.setHealth(20f);
        player.invulnerableTime = 0;
        player.hurtServer(player.level(), player.level().damageSources().mobAttack(zombie), 10f);
        // 12 tiers from the 15,000 XP plus the 10 gifts.
        int tier = 12 + 10;
        // At the cap only 25% of the hit is left before the mitigation multiplier is applied.
        assertEquals(20f - 10f * 0.25f * StatApplier.getMitigationMultiplier(tier, 1f), player.getHealth(), 1e-4);
        // Gifts, level and Defence XP go back to zero so the next test's hits and regeneration use
        // base values.
        data.defenceGifts = 0;
        data.level = 0;
        data.defenceXp = 0;
        zombie.discard();
    }

    @Test
    void sprintingAtAgilityTierOneStepsHigherAndFedPlayersRegenerateByLevel() {
        data.agilityXp = 501;
        // Baseline step height, read before sprinting starts.
        double step = player.getAttributeValue(Attributes.STEP_HEIGHT);
        player.setSprinting(true);
        play.run("tick");
        // Tier-1 Agility while sprinting adds 0.5 step height after one tick.
        assertEquals(step + 0.5, player.getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);
        data.setLimiterPct(PlayerData.LimiterStat.AGILITY, 50); // tier 1 × 50% < 1: no step
        play.run("tick");
        assertEquals(step, player.getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);
        data.setLimiterPct(PlayerData.LimiterStat.AGILITY, 100);
        // Ending the sprint takes the step bonus off on the next tick.
        player.setSprinting(false);
        play.run("tick");
        assertEquals(step, player.getAttributeValue(Attributes.STEP_HEIGHT), 1e-9);

        data.level = 10;
        player.clearFire(); // a Burner zombie's hit in another test may have set the player alight, and burning hurts
        player.setHealth(10f);
        // A full food bar, since the level regeneration applies to fed players.
        player.getFoodData().setFoodLevel(20);
        play.run("tick 80");
        // Trace: 80 ticks is one 4-second interval, and 10 levels × 0.06 = 0.6 HP on top of 10.
        assertEquals(10f + 0.6f, player.getHealth(), 1e-4, "+0.06 HP a level every 4 s");
        data.level = 0;
    }
}
