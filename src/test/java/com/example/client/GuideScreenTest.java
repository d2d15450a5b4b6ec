/*
 * Drives the Adventurer's Guide in a shared Play game. After first join the player holds the guide
 * and uses it. Each shown spread is then checked against GuideBookContent, along with the
 * contents' page numbers, the arrow controls and arrow keys, the contents links, and the GUI scale
 * the screen locks and then gives back. The helpers read the open screen's texts from Play, click
 * at a text's centre, or send a key straight to the open screen. assertSpread rebuilds the
 * expected spread from GuideBookContent, so the checks follow the content rather than fixed
 * strings.
 */
package com.example.client;

import static com.example.Play.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.Play.Text;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Adventurer's Guide opens from the guide item and pages through GuideBookContent. */
class GuideScreenTest {
    @TempDir static Path dir;
    static Play play;

    @BeforeAll
    static void start() throws Exception {
        // One Play session serves the whole class, so every test shares the game state it holds.
        play = new Play(dir);
    }

    /** The open screen's texts, as the console's {@code screen} line prints them. */
    static List<Text> screen() {
        return play.texts("screen");
    }

    static boolean shows(List<Text> texts, String text) {
        return texts.stream().anyMatch(t -> t.text().equals(text));
    }

    /** Clicks the middle of a shown text (the stand-in font: 6 wide a character, 9 high). */
    static void click(Text at) {
        // Half a text's width is its length times 3: a ">" at x 200, y 100 is clicked at 203 104.
        play.run("click " + (at.x() + at.text().length() * 3) + " " + (at.y() + 4));
    }

    static void press(int key) {
        // Calls keyPressed on the open screen directly rather than through the console, so a
        // screen must already be open.
        Minecraft.getInstance().gui.screen().keyPressed(new KeyEvent(key, 0, 0));
    }

    /** Asserts the screen shows the spread's two pages (titles on the title row, each paragraph whole) and returns its texts. */
    static List<Text> assertSpread(int spread) {
        List<Text> texts = screen();
        // Either page may be null and nulls are dropped, so a spread with one page expects exactly
        // one title.
        List<GuideBookContent.GuidePage> pages = Stream.of(GuideBookContent.leftPage(spread),
                GuideBookContent.rightPage(spread)).filter(Objects::nonNull).toList();
        // The first text's row is taken as the title row; the texts on it must be the page titles
        // in order.
        int titleRow = texts.get(0).y();
        assertEquals(pages.stream().map(GuideBookContent.GuidePage::title).toList(),
                texts.stream().filter(t -> t.y() == titleRow).map(Text::text).toList(), "titles of spread " + spread);
        // Joining every text with spaces lets a paragraph wrapped over several lines still match
        // as one string, as long as it wraps only at spaces.
        String shown = texts.stream().map(Text::text).collect(Collectors.joining(" "));
        for (GuideBookContent.GuidePage page : pages) {
            if (page == GuideBookContent.ALL_PAGES.get(1)) continue; // the summary shows the table of contents instead
            for (String paragraph : page.paragraphs()) {
                assertTrue(shown.contains(paragraph), "spread " + spread + " shows: " + paragraph);
            }
        }
        return texts;
    }

    @Test
    void guideFromFirstJoinPagesThroughGuideBookContentWithItsControlsAndGivesTheGuiScaleBack() {
        Minecraft mc = Minecraft.getInstance();
        assertTrue(play.game.player().getMainHandItem().is(ModItems.ADVENTURERS_GUIDE), "the guide is given at first join");
        play.run("scale 3"); // the player's own GUI scale
        // Taken at scale 3 so that, after the guide closes, it can be compared whole with the mana
        // text found then.
        Text mana = find(play.texts("hud"), "50 / 50");

        play.run("use");
        assertInstanceOf(AdventurersGuideScreen.class, mc.gui.screen());
        assertEquals(2, mc.options.guiScale().get(), "the guide locks the GUI scale fitting the 1920x1080 window");
        List<Text> first = assertSpread(1);
        // Each contents title and its page number must sit on the same row, which is how the
        // contents pair them.
        for (GuideBookContent.TocEntry entry : GuideBookContent.TABLE_OF_CONTENTS) {
            Text title = find(first, entry.title());
            assertTrue(first.stream().anyMatch(t -> t.y() == title.y() && t.text().equals(String.valueOf(entry.page()))),
                    "contents: " + entry);
        }
        assertFalse(shows(first, "<"), "no previous control on the first spread");

        // The first arrow click moves to spread 2, and "<" is found in spread 2's own texts; the
        // keys then repeat the same round trip.
        click(find(first, ">"));
        click(find(assertSpread(2), "<"));
        assertSpread(1);
        press(GLFW.GLFW_KEY_RIGHT);
        assertSpread(2);
        press(GLFW.GLFW_KEY_LEFT);
        assertSpread(1);
        click(find(first, "Denizen")); // its contents entry: page 16, on the last spread
        assertFalse(shows(assertSpread(GuideBookContent.spreadForPage(16)), ">"), "no next control on the last spread");
        // This uses positions saved from spread 1 while the last spread is shown, so the click
        // lands where "Quests" used to be.
        click(find(first, "Quests"));
        assertSpread(GuideBookContent.spreadForPage(16)); // only the summary's spread has contents to click

        // The option is set behind the screen's back, and a tick gives the open guide the chance
        // to put its scale back.
        mc.options.guiScale().set(4);
        play.run("tick");
        assertEquals(2, mc.options.guiScale().get(), "the lock holds while the guide is open");

        play.run("key escape");
        // Escape closes the guide, and the console then reports no screen.
        assertEquals("[screen] none", play.run("screen").trim());
        assertEquals(3, mc.options.guiScale().get(), "closing the guide gives back the player's GUI scale");
        assertEquals(mana, find(play.texts("hud"), "50 / 50"), "the HUD is drawn at it again");
    }
}
