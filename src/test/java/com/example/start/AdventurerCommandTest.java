/*
 * Drives the /adventurer command tree through one Play session, sending each line as typed text
 * and checking both the text returned and the PlayerData it changed. All three tests share the
 * world, player and data store created once in start(), so whatever one test leaves behind is seen
 * by the next. The checks match substrings, section-sign colour codes included, so a change to a
 * message's wording or colour breaks them.
 */
package com.example.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.WeaponMasteryManager;
import com.example.WeaponMasteryType;
import com.example.mobs.MobTierTracker;
import java.nio.file.Path;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every /adventurer subcommand group from the start, as the operator Player types it. */
class AdventurerCommandTest {
    /**
     * JUnit fills this static field with one temporary folder for the whole class, and start()
     * hands it to Play as the game folder.
     */
    @TempDir
    static Path dir;
    /**
     * Created once in start(), so every test runs its lines in the same game.
     */
    static Play play;
    /**
     * The player that every command names as "Player".
     */
    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // Must run before any test because run() and data() both read the static fields set here.
        play = new Play(dir);
        player = play.game.player();
    }

    /**
     * Returns the text output of the line, which the tests search with contains().
     */
    private static String run(String line) {
        return play.run(line);
    }

    /**
     * Looked up on each call, not kept in a field, so each assertion reads the record
     * PlayerDataManager holds at that moment.
     */
    private static PlayerData data() {
        return PlayerDataManager.get(player);
    }

    @Test
    void infoGiveManaSkillAndMasteryGroups() {
        assertTrue(run("/adventurer info").contains("== Adventurer Stats: Player =="));
        // The short alias with an explicit target; at the start mana is full, which is the 50/50
        // shown here.
        assertTrue(run("/adv info Player").contains("§3Mana: §f50 §7/ 50"), "the alias and a named target");

        assertTrue(run("/adventurer give grimoire Player 2").contains("Gave Tier 2 Grimoire to Player"));
        // Checks every inventory slot from 0 to getContainerSize() - 1; the tier 2 grimoire must
        // have landed in one of them as SECOND_GRIMOIRE.
        assertTrue(java.util.stream.IntStream.range(0, player.getInventory().getContainerSize())
                .anyMatch(i -> player.getInventory().getItem(i).is(ModItems.SECOND_GRIMOIRE)));
        assertTrue(run("/adventurer give brooch Player epic").contains("You received a §5Epic Brooch"));

        // Mana is drained directly to 3 so that the replenish has something to restore, back up to
        // the 50 maximum.
        data().mana = 3;
        assertTrue(run("/adventurer mana replenish Player").contains("Replenished mana for Player (50/50)"));
        assertEquals(50, data().mana);

        // The skill is named by its enum constant, while the reply uses the display name.
        assertTrue(run("/adventurer skill set Player tier1 SWIFT_FEET").contains("Set Player's Tier 1 skill to Swift Feet"));
        assertEquals(Skill.SWIFT_FEET, data().getSkillTier1());
        // The roll is random, so only "some skill is now equipped" is asserted.
        assertTrue(run("/adventurer skill roll Player tier3").contains("Rolled Tier 3 skill for Player"));
        assertNotNull(data().getSkillTier3());
        assertTrue(run("/adventurer skill all Player tier5").contains("Sent all Tier 5 skills to Player"));
        // The player has no Tier 2 skill equipped at this point, so learnall also fills that slot.
        assertTrue(run("/adventurer skill learnall Player tier2").contains("previously-unlearned Tier 2 skill(s) as learned"));
        assertNotNull(data().getSkillTier2(), "learnall equips one when the slot is empty");
        assertTrue(run("/adventurer skill clear Player tier1").contains("Cleared Tier 1 skill for Player"));
        assertEquals(null, data().getSkillTier1());

        assertTrue(run("/adventurer mastery set Player SWORD 3").contains("Set Player's Sword Mastery to level 3"));
        // Adding 50 points to Axe from zero shows Level 1 with progress starting at 50.
        run("/adventurer mastery add Player AXE 50");
        assertTrue(run("/adventurer mastery info Player").contains("Axe Mastery: §fLevel 1 §7(50"));
        // Naming a type resets only that mastery; the call below with no type resets every
        // mastery, which the Axe check confirms.
        run("/adventurer mastery reset Player SWORD");
        assertEquals(0, WeaponMasteryManager.getLevel(data(), WeaponMasteryType.SWORD));
        assertTrue(run("/adventurer mastery reset Player").contains("Reset all Weapon Mastery progress for Player"));
        assertEquals(0, WeaponMasteryManager.getLevel(data(), WeaponMasteryType.AXE));
    }

    @Test
    void setAddXprateResetRefundQuestAndTriggerGroups() {
        // The set commands store raw values: level 5, levelXp 10, and strength 7 into strengthXp.
        assertTrue(run("/adventurer set level Player 5").contains("Set Player's level to 5"));
        run("/adventurer set xp Player 10");
        run("/adventurer set stat Player strength 7");
        run("/adventurer set gift Player magic 2");
        assertEquals(5, data().level);
        assertEquals(10, data().levelXp);
        assertEquals(7, data().strengthXp);
        // 5 set above plus 1 gives the "(now 6)" in the reply.
        assertTrue(run("/adventurer add level Player 1").contains("(now 6)"));
        // 10 set above plus 5 gives the levelXp of 15 checked below.
        run("/adventurer add xp Player 5");
        run("/adventurer add stat Player agility 2");
        assertEquals(15, data().levelXp);
        assertEquals(2, data().agilityXp);
        // Taken as a baseline because earlier lines, such as setting the magic gift, may have
        // changed giftPoints; only the change is checked.
        int unspent = data().giftPoints;
        assertTrue(run("/adventurer add gift Player 3").contains("Added 3 gift point(s)"));
        assertEquals(unspent + 3, data().giftPoints);
        // Refunding one magic gift returns one point on top of the three just added: unspent + 3 +
        // 1 = unspent + 4.
        assertTrue(run("/adventurer refund gift Player magic 1").contains("Refunded 1 magic gift(s)"));
        assertEquals(unspent + 4, data().giftPoints);
        assertTrue(run("/adventurer xprate 2x").contains("XP rate set to §l2x"));
        // Clears the level set above back to 0, which the failing "set level" check in the last
        // test also depends on.
        assertTrue(run("/adventurer reset Player").contains("Reset all Adventurer data for Player"));
        assertEquals(0, data().level);

        assertTrue(run("/adventurer quest story setstage Player 1").contains("story progress to 1 stage(s) completed"));
        assertTrue(run("/adventurer quest info Player").contains("Story stages completed: §f1"));
        assertTrue(run("/adventurer quest reset Player").contains("Reset all quest progress"));
        assertTrue(run("/adventurer quest info Player").contains("Story stages completed: §f0"));
        // After a count of 3 the reply reports 17 turn-ins still to go.
        assertTrue(run("/adventurer quest random setcount Player 3").contains("17 more random quest turn-in(s)"));
        // Lists template ids; lost_caravan is the one completed on the next line.
        assertTrue(run("/adventurer quest purple templates").contains("lost_caravan"));
        run("/adventurer quest purple complete Player lost_caravan");
        assertTrue(data().questProgress.hasCompletedPurple("lost_caravan"));
        // At this point the player already holds every book, so the command gives nothing and says
        // so.
        assertTrue(run("/adventurer quest give book Player").contains("already has every book"));
        assertTrue(run("/adventurer quest spawn storygiver 1").contains("Spawned 1 story giver nitwit(s)."));

        assertTrue(run("/adventurer trigger horde Player").contains("Triggered a Minotaur horde on Player"));
        assertTrue(run("/adventurer trigger zombiearmy Player").contains("Triggered an undead army on Player"));
        assertTrue(run("/adventurer trigger endermanarmy Player").contains("Triggered an Enderman Army on Player"));
        // The summon output carries the new entity's numeric id after " as ".
        String summoned = run("summon minecraft:zombie 4 64 4");
        // (?s) lets .* cross line breaks, so the whole output is replaced by the captured digits;
        // if no id is present, parseInt throws and the test fails.
        Mob zombie = (Mob) player.level().getEntity(Integer.parseInt(summoned.replaceAll("(?s).* as (\\d+).*", "$1")));
        // The general is chosen by the mob's UUID, not by its numeric id.
        String general = run("/adventurer trigger general Player " + zombie.getUUID());
        assertTrue(general.contains("to a General, targeting Player"), general);
        assertTrue(MobTierTracker.isGeneral(zombie.getUUID()));
    }

    @Test
    void wrongArgumentsFailAndNonOperatorsAreRefused() {
        // Each of the following lines feeds one bad argument and expects its own error text, not a
        // crash or a silent success.
        assertTrue(run("/adventurer skill set Player tier1 NOPE").contains("Unknown skill: NOPE"));
        assertTrue(run("/adventurer skill set Player tier2 FISSURE").contains("is a Tier 3 skill"), run("/adventurer skill set Player tier2 FISSURE"));
        // "b" has no place in the tier 3 syntax, so the parser rejects the whole line with the
        // generic message.
        assertTrue(run("/adventurer skill set Player tier3 b FISSURE").contains("Unknown or incomplete command"), "tier 3 has no B slot");
        // Tier 2 has a B slot, but it is locked for this player, so the command itself refuses.
        assertTrue(run("/adventurer skill roll Player tier2 b").contains("second (B) slot isn't unlocked yet"));
        assertTrue(run("/adventurer set stat Player luck 7").contains("Unknown stat: luck"));
        assertTrue(run("/adventurer give brooch Player shiny").contains("Unknown brooch rarity: shiny"));
        assertTrue(run("/adventurer info Nobody").contains("No player was found"));
        // 99 falls outside the accepted range, so the output is a chat error line and the level
        // stays at the 0 left by the reset in the earlier test.
        assertTrue(run("/adventurer set level Player 99").contains("[chat]"), "out of range");
        assertEquals(0, data().level);

        // op() and deop() take this id-and-name pair, built from the player's own UUID.
        NameAndId id = new NameAndId(player.getUUID(), "Player");
        player.getServer().getPlayerList().deop(id);
        // The finally block restores operator rights even when an assertion fails, so the shared
        // session stays usable for the tests that run after this one.
        try {
            // Without operator rights the subcommand is absent from the player's command tree, so
            // the line fails to parse instead of returning a permission message.
            assertTrue(run("/adventurer set level Player 5").contains("Unknown or incomplete command"));
            assertEquals(0, data().level);
        } finally {
            player.getServer().getPlayerList().op(id);
        }
    }
}
