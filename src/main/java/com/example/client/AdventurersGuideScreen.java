/*
 * Draws an open book on screen, where spread n shows pages 2n-1 and 2n fetched from
 * `GuideBookContent`. Drawing and click handling share layout helpers (button bounds,
 * `contentTop`, `tocPageAt`), so each hit area lines up with what is drawn. Those helpers repeat
 * `renderPage`'s offsets and must change with it. The current spread is the only state. `turnTo`
 * clamps it and plays the click, and closing the screen releases `GuiScaleLock`.
 */
package com.example.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * The Adventurer's Guide: an open book showing two pages of {@link GuideBookContent} at a time
 * (a spread), each with its title, icons and paragraphs. The summary page lists the table of
 * contents; clicking an entry opens its page. The arrow buttons or the left/right arrow keys
 * turn the spreads.
 */
public class AdventurersGuideScreen extends Screen {

    /**
     * ARGB colors: the high byte is alpha, 0xFF for opaque.
     */
    private static final int COLOR_BORDER_OUTER = 0xFF6B4A1E;
    private static final int COLOR_BORDER_INNER = 0xFFC9A227;
    private static final int COLOR_PAGE = 0xFFF4E9C4;
    private static final int COLOR_SPINE = 0xFF6B4A1E;
    private static final int COLOR_TITLE = 0xFF6B4A1E;
    /**
     * Alpha 0x88 keeps the title divider partly see-through.
     */
    private static final int COLOR_TITLE_DIVIDER = 0x886B4A1E;
    private static final int COLOR_TEXT = 0xFF3A2A14;
    private static final int COLOR_TOC = 0xFF2A4A8A;
    private static final int COLOR_TOC_HOVER = 0xFF4A7AD8;
    private static final int COLOR_PAGE_NUMBER = 0xFF8A7A5A;
    private static final int COLOR_BUTTON_BG = 0xFF6B4A1E;
    private static final int COLOR_BUTTON_BG_HOVER = 0xFF8E6428;
    private static final int COLOR_BUTTON_TEXT = 0xFFF4E9C4;

    /**
     * Gap in GUI pixels between the screen edge and the book on every side.
     */
    private static final int MARGIN = 20;
    private static final int PAGE_PADDING = 12;
    /**
     * Each icon takes an 18-pixel cell; the 16-pixel icon is drawn 1 pixel in from the cell's
     * corner.
     */
    private static final int ICON_SIZE = 18;
    private static final int PARAGRAPH_GAP = 4;
    private static final int BUTTON_WIDTH = 20;
    private static final int BUTTON_HEIGHT = 14;

    /** Page number of the summary, which lists {@link GuideBookContent#TABLE_OF_CONTENTS}. */
    private static final int SUMMARY_PAGE = 2;

    private static final float CLICK_SOUND_VOLUME = 0.35f;

    /**
     * Spreads are counted from 1, so the book opens on pages 1 and 2.
     */
    private int spread = 1;

    public AdventurersGuideScreen() {
        super(Component.literal("Adventurer's Guide"));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the guide is open.
        return false;
    }

    @Override
    public void onClose() {
        // Releases the GUI scale lock before the screen closes.
        GuiScaleLock.unlock();
        super.onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the world behind the book with translucent black.
        graphics.fill(0, 0, width, height, 0x99000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = this.font;
        int bookX = MARGIN;
        int bookY = MARGIN;
        // For a width of 400, bookWidth is 360 and pageWidth is 180. The right page gets bookWidth
        // - pageWidth, so an odd pixel goes to the right page.
        int bookWidth = width - MARGIN * 2;
        int bookHeight = height - MARGIN * 2;
        int pageWidth = bookWidth / 2;

        graphics.fill(bookX, bookY, bookX + bookWidth, bookY + bookHeight, COLOR_BORDER_OUTER);
        graphics.fill(bookX + 1, bookY + 1, bookX + bookWidth - 1, bookY + bookHeight - 1, COLOR_BORDER_INNER);
        // Nested fills give a 1-pixel dark edge, a 2-pixel gold band, and then the paper.
        graphics.fill(bookX + 3, bookY + 3, bookX + bookWidth - 3, bookY + bookHeight - 3, COLOR_PAGE);
        // A 2-pixel spine centred on the split between the pages.
        graphics.fill(bookX + pageWidth - 1, bookY + 3, bookX + pageWidth + 1, bookY + bookHeight - 3, COLOR_SPINE);

        // Spread 3 gives pages 5 and 6.
        int leftNumber = spread * 2 - 1;
        renderPage(graphics, font, GuideBookContent.leftPage(spread), leftNumber,
                bookX, bookY, pageWidth, bookHeight, mouseX, mouseY);
        renderPage(graphics, font, GuideBookContent.rightPage(spread), leftNumber + 1,
                bookX + pageWidth, bookY, bookWidth - pageWidth, bookHeight, mouseX, mouseY);

        drawButton(graphics, font, previousBounds(), "<", mouseX, mouseY);
        drawButton(graphics, font, nextBounds(), ">", mouseX, mouseY);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPage(GuiGraphicsExtractor graphics, Font font, GuideBookContent.GuidePage page, int pageNumber,
                            int x, int y, int pageWidth, int pageHeight, int mouseX, int mouseY) {
        // A missing page draws nothing, not even its number.
        if (page == null) return;
        int left = x + PAGE_PADDING;
        int innerWidth = pageWidth - PAGE_PADDING * 2;
        // Body text stops above the button row plus a 4-pixel gap, so paragraphs do not run under
        // the arrows.
        int bottom = y + pageHeight - PAGE_PADDING - BUTTON_HEIGHT - 4;
        int cy = y + PAGE_PADDING;

        drawCentered(graphics, font, page.title(), left, innerWidth, cy, COLOR_TITLE);
        // The title line, 3 pixels, the 1-pixel divider and 4 more pixels must match the same
        // offsets in `contentTop`.
        cy += font.lineHeight + 3;
        graphics.fill(left, cy, left + innerWidth, cy + 1, COLOR_TITLE_DIVIDER);
        cy += 5;

        renderIcons(graphics, pageNumber, left, cy, innerWidth);
        // `contentTop` starts from MARGIN rather than y; the two agree because every page is drawn
        // at bookY, which equals MARGIN.
        cy = contentTop(pageNumber, innerWidth);

        // The summary page shows the table of contents in place of its paragraphs.
        if (pageNumber == SUMMARY_PAGE) {
            renderTableOfContents(graphics, font, left, cy, innerWidth, mouseX, mouseY);
        } else {
            renderParagraphs(graphics, font, page.paragraphs(), left, cy, innerWidth, bottom - cy);
        }

        String number = String.valueOf(pageNumber);
        drawCentered(graphics, font, number, left, innerWidth, y + pageHeight - PAGE_PADDING - font.lineHeight,
                COLOR_PAGE_NUMBER);
    }

    /** Draws the page's item and effect icons in centred rows from {@code y} down. */
    private static void renderIcons(GuiGraphicsExtractor graphics, int pageNumber, int left, int y, int innerWidth) {
        List<ItemStack> items = GuideBookContent.pageIcons(pageNumber);
        List<Holder<MobEffect>> effects = GuideBookContent.pageEffectIcons(pageNumber);
        int count = items.size() + effects.size();
        // At least one icon per row, so a page narrower than one icon does not divide by zero.
        int perRow = Math.max(1, innerWidth / ICON_SIZE);
        for (int i = 0; i < count; i++) {
            // Only the last row can be short, and it is centred on its own. With 7 icons and 5 per
            // row, the rows hold 5 and 2.
            int rowCount = Math.min(perRow, count - (i / perRow) * perRow);
            int rowX = left + (innerWidth - rowCount * ICON_SIZE) / 2;
            int ix = rowX + (i % perRow) * ICON_SIZE + 1;
            int iy = y + (i / perRow) * ICON_SIZE + 1;
            // Item icons come first; effect icons fill the slots after them.
            if (i < items.size()) {
                graphics.item(items.get(i), ix, iy);
            } else {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                        Gui.getMobEffectSprite(effects.get(i - items.size())), ix, iy, 16, 16);
            }
        }
    }

    /**
     * Draws the paragraphs word-wrapped; when they would not fit in {@code maxHeight}, the text is
     * drawn smaller (down to half size) so the whole page stays readable.
     */
    private static void renderParagraphs(GuiGraphicsExtractor graphics, Font font, List<String> paragraphs,
                                         int left, int y, int innerWidth, int maxHeight) {
        float scale = 1.0f;
        List<List<String>> wrapped = wrapAll(font, paragraphs, innerWidth);
        // Shrinks in steps of 0.05 until the text fits or the scale reaches the half-size floor,
        // so it can still overflow at the floor. Each pass rewraps at the width divided by the
        // scale, so shrunk lines still span the page. At scale 0.8 on a 160-pixel page, text wraps
        // at 200 units and draws 160 pixels wide.
        while (scale > 0.5f && textHeight(font, wrapped) * scale > maxHeight) {
            scale -= 0.05f;
            wrapped = wrapAll(font, paragraphs, (int) (innerWidth / scale));
        }

        // The push/pop pair keeps the scale from leaking into later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, y);
        graphics.pose().scale(scale, scale);
        int ly = 0;
        for (List<String> paragraph : wrapped) {
            for (String line : paragraph) {
                graphics.text(font, line, 0, ly, COLOR_TEXT, false);
                // The line step must stay equal to the one `textHeight` assumes, or the fit test
                // is wrong.
                ly += font.lineHeight + 1;
            }
            ly += PARAGRAPH_GAP;
        }
        graphics.pose().popMatrix();
    }

    private void renderTableOfContents(GuiGraphicsExtractor graphics, Font font, int left, int y, int innerWidth,
                                       int mouseX, int mouseY) {
        // The hover box is lineH-1 tall because `contains` includes both edges; this way two
        // neighbouring entries never share a pixel row.
        int lineH = font.lineHeight + 4;
        for (GuideBookContent.TocEntry entry : GuideBookContent.TABLE_OF_CONTENTS) {
            String number = String.valueOf(entry.page());
            boolean hovered = contains(new int[]{left, y, innerWidth, lineH - 1}, mouseX, mouseY);
            int color = hovered ? COLOR_TOC_HOVER : COLOR_TOC;
            graphics.text(font, entry.title(), left, y, color, false);
            // The page number is right-aligned on the same line as its title.
            graphics.text(font, number, left + innerWidth - font.width(number), y, color, false);
            y += lineH;
        }
    }

    // ── Layout shared by drawing and clicking ────────────────────────────────

    /** Bounds of the previous-spread button; null on the first spread. */
    private int[] previousBounds() {
        // Null bounds mean the button is neither drawn nor clickable.
        if (spread <= 1) return null;
        return new int[]{MARGIN + PAGE_PADDING, buttonY(), BUTTON_WIDTH, BUTTON_HEIGHT};
    }

    /** Bounds of the next-spread button; null on the last spread. */
    private int[] nextBounds() {
        if (spread >= GuideBookContent.totalSpreads()) return null;
        return new int[]{width - MARGIN - PAGE_PADDING - BUTTON_WIDTH, buttonY(), BUTTON_WIDTH, BUTTON_HEIGHT};
    }

    private int buttonY() {
        // The buttons sit at the bottom of the book, inside the bottom padding.
        return height - MARGIN - PAGE_PADDING - BUTTON_HEIGHT;
    }

    /** The page number of the table-of-contents entry at the point, or -1 when there is none. */
    private int tocPageAt(double mouseX, double mouseY) {
        // Clicks only hit table-of-contents entries when the summary page is on the current
        // spread.
        if (GuideBookContent.spreadForPage(SUMMARY_PAGE) != spread) return -1;
        int bookWidth = width - MARGIN * 2;
        int pageWidth = bookWidth / 2;
        // Even pages sit on the right half, so page 2 starts at the right page's left edge plus
        // padding. This matches the x that `renderPage` gets for the right page.
        int left = SUMMARY_PAGE % 2 == 0 ? MARGIN + pageWidth + PAGE_PADDING : MARGIN + PAGE_PADDING;
        int innerWidth = (SUMMARY_PAGE % 2 == 0 ? bookWidth - pageWidth : pageWidth) - PAGE_PADDING * 2;
        int lineH = font.lineHeight + 4;
        // Entry rows start at the same y and step by the same lineH as in `renderTableOfContents`,
        // so each click lands on the entry drawn there.
        int y = contentTop(SUMMARY_PAGE, innerWidth);
        for (GuideBookContent.TocEntry entry : GuideBookContent.TABLE_OF_CONTENTS) {
            if (contains(new int[]{left, y, innerWidth, lineH - 1}, mouseX, mouseY)) return entry.page();
            y += lineH;
        }
        return -1;
    }

    /** The y where a page's body starts: below its title, divider and icon rows. */
    private int contentTop(int pageNumber, int innerWidth) {
        // Mirrors `renderPage`'s offsets: top padding, the title line, 3 pixels, then 5 more for
        // the divider and its gap.
        int y = MARGIN + PAGE_PADDING + font.lineHeight + 3 + 5;
        int count = GuideBookContent.pageIcons(pageNumber).size() + GuideBookContent.pageEffectIcons(pageNumber).size();
        if (count == 0) return y;
        int perRow = Math.max(1, innerWidth / ICON_SIZE);
        // Rounds the row count up. With 7 icons and 5 per row, that is 2 rows, adding 36 pixels
        // plus a 4-pixel gap.
        return y + (count + perRow - 1) / perRow * ICON_SIZE + 4;
    }

    private static List<List<String>> wrapAll(Font font, List<String> paragraphs, int maxWidth) {
        List<List<String>> wrapped = new ArrayList<>();
        for (String paragraph : paragraphs) {
            wrapped.add(wrapText(font, paragraph, maxWidth));
        }
        return wrapped;
    }

    private static int textHeight(Font font, List<List<String>> wrapped) {
        int h = 0;
        for (List<String> paragraph : wrapped) {
            h += paragraph.size() * (font.lineHeight + 1) + PARAGRAPH_GAP;
        }
        return h;
    }

    private static List<String> wrapText(Font font, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Splits on single spaces only. A word wider than maxWidth keeps its own overlong line. An
        // empty paragraph yields no lines but still gets PARAGRAPH_GAP.
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) <= maxWidth) {
                current = new StringBuilder(candidate);
            } else {
                // Guards against an empty line when the very first word is already too wide.
                if (!current.isEmpty()) {
                    lines.add(current.toString());
                }
                current = new StringBuilder(word);
            }
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }

    private static void drawButton(GuiGraphicsExtractor graphics, Font font, int[] bounds, String label,
                                   int mouseX, int mouseY) {
        if (bounds == null) return;
        boolean hovered = contains(bounds, mouseX, mouseY);
        graphics.fill(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3],
                hovered ? COLOR_BUTTON_BG_HOVER : COLOR_BUTTON_BG);
        // Centres the label vertically, with 1 extra pixel of downward nudge.
        drawCentered(graphics, font, label, bounds[0], bounds[2], bounds[1] + (bounds[3] - font.lineHeight) / 2 + 1,
                COLOR_BUTTON_TEXT);
    }

    private static void drawCentered(GuiGraphicsExtractor graphics, Font font, String text, int areaX, int areaWidth, int y, int color) {
        int textWidth = font.width(text);
        graphics.text(font, text, areaX + (areaWidth - textWidth) / 2, y, color, false);
    }

    private static boolean contains(int[] bounds, double mouseX, double mouseY) {
        // A null bounds array never matches, and both edges count as inside.
        return bounds != null
                && mouseX >= bounds[0] && mouseX <= bounds[0] + bounds[2]
                && mouseY >= bounds[1] && mouseY <= bounds[1] + bounds[3];
    }

    private static void playClickSound() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f, CLICK_SOUND_VOLUME));
    }

    private boolean turnTo(int newSpread) {
        // Clamps to 1 through totalSpreads. When nothing changes it returns false and plays no
        // sound, so a click on a dead spot falls through.
        int clamped = Math.max(1, Math.min(GuideBookContent.totalSpreads(), newSpread));
        if (clamped == spread) return false;
        spread = clamped;
        playClickSound();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Page Up and Page Down also turn spreads. These keys are consumed even at the first or
        // last spread.
        if (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_PAGE_UP) {
            turnTo(spread - 1);
            return true;
        }
        if (event.key() == GLFW.GLFW_KEY_RIGHT || event.key() == GLFW.GLFW_KEY_PAGE_DOWN) {
            turnTo(spread + 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the left button is handled here; other buttons go to the default handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        if (contains(previousBounds(), mouseX, mouseY)) {
            return turnTo(spread - 1);
        }
        if (contains(nextBounds(), mouseX, mouseY)) {
            return turnTo(spread + 1);
        }
        int tocPage = tocPageAt(mouseX, mouseY);
        // A result of -1 means no entry was hit.
        if (tocPage > 0) {
            // Jumps to the spread that holds the chosen page.
            return turnTo(GuideBookContent.spreadForPage(tocPage));
        }
        return super.mouseClicked(event, doubleClick);
    }
}
