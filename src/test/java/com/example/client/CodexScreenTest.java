/*
 * Checks the Adventurer Codex screen by opening it with its key before each test and closing it
 * after, then reading the `screen` console output, whose lines give "[screen] x y text" for each
 * drawn string. Tests click at the positions found there, or at item icons taken from a rendered
 * frame, and check both the pages drawn and the server-side `PlayerData` those clicks change. The
 * player's level, stats, skills, mastery and a random quest are set once before all tests, so
 * later tests see the gift point the second test spends.
 */
package com.example.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.quest.ActiveQuest;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Adventurer Codex: opened with its key, it shows the synced progress on its pages and sends the player's choices to the server. */
class CodexScreenTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    /**
     * The server's live data for the player; tests read it straight after clicks to see what
     * reached the server.
     */
    static PlayerData data;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        data = PlayerDataManager.get(player);
        // The level, Strength, tier 2 spells and sword mastery that the pages are expected to
        // show.
        play.run("/adventurer set level Player 7", "/adventurer set stat Player strength 600",
                "/adventurer skill learnall Player tier2", "/adventurer mastery set Player sword 3");
        // A random quest, taken from a nitwit that became a giver.
        ServerLevel level = player.level();
        String out = play.run("summon minecraft:villager 4 64 4");
        // The villager's entity id is parsed from the summon reply.
        Villager giver = (Villager) level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
        giver.setVillagerData(giver.getVillagerData().withProfession(level.registryAccess(), VillagerProfession.NITWIT));
        // After 1200 ticks the nitwit has become a quest giver; with an empty hand, using it by
        // entity id takes its quest.
        play.run("tick 1200", "give minecraft:air", "use " + giver.getId());
        play.run("give adventurermod:amaranth_paper");
    }

    @BeforeEach
    void open() {
        play.run("key codex");
        assertInstanceOf(AdventurerCodexScreen.class, Minecraft.getInstance().gui.screen());
    }

    @AfterEach
    void close() {
        play.run("key codex");
    }

    /** Position of the first drawn text that starts with {@code text}, read from the console's {@code screen} output. */
    static int[] at(String screen, String text) {
        // Matches at the start of any line, with the text quoted literally and nothing required
        // after it, so it finds a prefix of the drawn string.
        Matcher m = Pattern.compile("(?m)^\\[screen\\] (\\d+) (\\d+) " + Pattern.quote(text)).matcher(screen);
        assertTrue(m.find(), "no '" + text + "' on the screen:\n" + screen);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Clicks a little inside the text found on the screen just drawn. */
    static String clickOn(String text) {
        int[] p = at(play.run("screen"), text);
        // Clicks 2 right and 3 down from where the text starts, then returns the redrawn screen.
        return play.run("click " + (p[0] + 2) + " " + (p[1] + 3), "screen");
    }

    /** Clicks the page tab (an item icon, no text) that shows {@code icon}. */
    static String clickTab(Item icon) {
        // Renders a frame to get the item icons with their positions, since tabs have no text to
        // find.
        GuiGraphicsExtractor frame = Minecraft.getInstance().standin$renderScreen();
        GuiGraphicsExtractor.standin$Item tab = frame.standin$items().stream().filter(i -> i.stack().is(icon)).findFirst().orElseThrow();
        // +8 reaches the middle of the 16-pixel icon.
        return play.run("click " + (tab.x() + 8) + " " + (tab.y() + 8), "screen");
    }

    @Test
    void codexShowsLevelStatsSkillsMasteryQuestsAndTotalsFromTheSyncedData() {
        String main = play.run("screen");
        assertTrue(main.contains(" Level [7]"), main);
        assertTrue(main.contains(" " + data.giftPoints + " Gift Points to distribute"), main);
        assertTrue(main.contains(" Strength [I]  600 / 1000"), main);
        assertTrue(main.contains(" Magic [J]  0 / 500"), main);
        assertTrue(main.contains(" Tier 2 Spell (A): \n") && main.contains(" " + data.getSkillTier2().displayName + "\n"), main);
        assertTrue(main.contains(" 50 max mana"), main);

        String mastery = clickTab(Items.IRON_SWORD);
        assertTrue(mastery.contains(" Weapon Mastery") && mastery.contains(" Sword Mastery  [Level 3/10]"), mastery);

        // The one random quest taken in setup.
        ActiveQuest quest = data.questProgress.randomQuests.values().iterator().next();
        String quests = clickTab(Items.DYED_BUNDLE.pick(DyeColor.GREEN));
        assertTrue(quests.contains(" " + quest.resolveTitle() + "\n") && quests.contains(" Random Quest")
                && quests.contains(": 0/" + quest.resolveAmountRequired()) && quests.contains(" Giver: alive"), quests);

        clickTab(ModItems.AMARANTH_PAPER);
        String totals = clickTab(Items.NETHER_STAR);
        assertTrue(totals.contains(" How Strong Are You?") && totals.contains(" Armor Toughness (from Level)\n") && totals.contains("   +7.0\n"), totals);
        // The wheel scrolls its list 20 a notch. Its scroll bar runs down the right edge, under the close button: a click
        // at its foot scrolls to the end, and dragging the bar from there to the list's top brings the start back.
        String scrolled = play.run("scroll 400 300 -3", "screen");
        assertEquals(at(totals, "Attack Speed")[1] - 60, at(scrolled, "Attack Speed")[1], scrolled);
        String[] lines = totals.split("\n");
        // The third field of the last screen line is its y, the lowest text drawn, which is taken
        // as the foot of the scroll bar.
        int bottom = Integer.parseInt(lines[lines.length - 1].split(" ")[2]);
        // The close button's "x" gives the column that the scroll bar runs down.
        int barX = at(totals, "x")[0];
        String end = play.run("click " + barX + " " + (bottom + 8), "screen");
        assertTrue(end.contains(" Mana\n") && end.contains("   " + data.maxMana + " max"), end);
        int top = at(totals, "Armor Toughness (from Level)")[1];
        // Dragging the bar from its foot to the list's top row scrolls back to the start.
        String back = play.run("drag " + barX + " " + (bottom + 8) + " " + barX + " " + top, "screen");
        assertEquals(top, at(back, "Armor Toughness (from Level)")[1], back);
    }

    @Test
    void equippingASkillApplyingAGiftAndMovingALimiterReachTheServer() {
        Skill before = data.getSkillTier2();
        String tab = clickOn("Tier 2 Spell (A): ");
        // The switch page lists all 20 tier 2 spells as learned.
        assertTrue(tab.contains(" Tier 2 Spell (A) switch") && tab.contains(" 20 / 20 learned"), tab);
        // Picks a spell different from the one equipped, so the change can be seen.
        Skill pick = before == Skill.WIND_FORCE ? Skill.AREA_HEALING : Skill.WIND_FORCE;
        clickOn(pick.displayName);
        assertEquals(pick, data.getSkillTier2(), "the server equipped the clicked spell");
        // The screen shows the new spell only after the next sync, which comes within 20 ticks.
        assertTrue(play.run("tick 20", "screen").contains(" " + pick.displayName + "\n"), "the next second's sync shows it");

        String popup = clickOn("Strength [I]");
        assertTrue(popup.contains(" Apply 1 Gift to Strength?"), popup);
        String after = clickOn("Confirm");
        assertEquals(1, data.getGifts(PlayerData.GiftStat.STRENGTH));
        // Spending one gift point leaves 6.
        assertEquals(6, data.giftPoints);
        assertTrue(after.contains(" 6 Gift Points to distribute"), after);

        // The Strength limiter bar starts under its label; its percentage is written on the bar.
        String main = play.run("screen");
        int x = at(main, "Limiters")[0];
        // Searching from the Limiters heading on makes sure the first "100%" found is the Strength
        // limiter's.
        int barY = at(main.substring(main.indexOf(" Limiters")), "100%")[1];
        // A click 2 below the percentage and at the label's x is at the bar's far left.
        String moved = play.run("click " + x + " " + (barY + 2), "screen");
        assertEquals(1, data.strengthLimiterPct, "dragged to the far left: 1%");
        assertTrue(moved.contains(" 1%\n"), moved);
    }

    @Test
    void theCodexDrawsAtTheLockedGuiScaleAndGivesThePlayersOwnBack() {
        int[] locked = at(play.run("screen"), "Skills & Spells"); // opened at the automatic 2, which is the lock's at 1920 x 1080
        play.run("key codex");
        // HUD text positions with the codex closed, at the automatic scale.
        List<Play.Text> automatic = play.texts("hud");
        play.run("scale 3");
        List<Play.Text> own = play.texts("hud");
        assertNotEquals(automatic, own, "the HUD is drawn at the player's scale 3");
        play.run("key codex");
        // The codex text lands where it did at the automatic scale, even with the player's scale
        // at 3.
        assertArrayEquals(locked, at(play.run("screen"), "Skills & Spells"), "the Codex is drawn at the lock's scale");
        play.run("key codex");
        assertEquals(own, play.texts("hud"), "closing it gives the player's scale 3 back");
        // Scale 0 restores the automatic scale, and the codex is reopened so that `close` has an
        // open screen to shut.
        play.run("scale 0", "key codex");
    }
}
