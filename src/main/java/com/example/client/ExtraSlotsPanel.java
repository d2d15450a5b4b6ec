/*
 * Draws the 18 extra slots as a grid beside the centred inventory panel and turns clicks on them
 * into packets. Every method recomputes the panel position from the GUI-scaled window size, so the
 * grid follows window resizes without any stored layout. render reads slot contents from
 * ExtraSlotsClientState and never changes them. mouseClicked and render share slotAt to map a
 * screen point to a slot index. isOverPanel lets callers test the whole panel area, padding
 * included.
 */
package com.example.client;

import com.example.network.ExtraSlotsClickPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/**
 * The 18 Increased Capacity slots, drawn as a 3 x 6 grid right of the inventory screen.
 * Clicks on a slot are sent to the server, which moves the stacks and syncs the slots back.
 */
public final class ExtraSlotsPanel {
    // Hardcoded inventory panel size, used to place the grid beside it.
    private static final int IMAGE_WIDTH = 176;
    private static final int IMAGE_HEIGHT = 166;
    private static final int GAP_FROM_PANEL = 4;
    private static final int PADDING = 4;
    private static final int COLUMNS = 3;
    /**
     * 18 / 3 gives 6 rows; panelHeight, slotAt and the row part of render's layout all depend on
     * it.
     */
    private static final int ROWS = ExtraSlotsClientState.SLOT_COUNT / COLUMNS;
    private static final int SLOT_SIZE = 18;

    private static final int COLOR_BORDER = 0xFF373737;
    private static final int COLOR_PANEL_BG = 0xFFC6C6C6;
    private static final int COLOR_SLOT_BG = 0xFF8B8B8B;
    private static final int COLOR_SLOT_HOVER = 0x80FFFFFF;
    private static final int COLOR_COUNT = 0xFFFFFFFF;

    private ExtraSlotsPanel() {}

    private static int panelX() {
        // Matches the inventory's centring. For example, a scaled width of 427 gives leftPos (427
        // - 176) / 2 = 125, so the grid starts at 125 + 176 + 4 = 305.
        int leftPos = (Minecraft.getInstance().getWindow().getGuiScaledWidth() - IMAGE_WIDTH) / 2;
        return leftPos + IMAGE_WIDTH + GAP_FROM_PANEL;
    }

    private static int panelY() {
        return (Minecraft.getInstance().getWindow().getGuiScaledHeight() - IMAGE_HEIGHT) / 2;
    }

    /**
     * 3 * 18 + 2 * 4 = 62 pixels wide.
     */
    private static int panelWidth() {
        return COLUMNS * SLOT_SIZE + PADDING * 2;
    }

    /**
     * 6 * 18 + 2 * 4 = 116 pixels tall.
     */
    private static int panelHeight() {
        return ROWS * SLOT_SIZE + PADDING * 2;
    }

    public static boolean isOverPanel(double x, double y) {
        int px = panelX();
        int py = panelY();
        // The right and bottom edges are excluded, so a point exactly at px + 62 is outside.
        return x >= px && x < px + panelWidth() && y >= py && y < py + panelHeight();
    }

    /** The slot index (0-17) under the point, or -1 when the point is on no slot. */
    private static int slotAt(double x, double y) {
        double gx = x - panelX() - PADDING;
        double gy = y - panelY() - PADDING;
        // Needed because the int cast truncates toward zero, which would turn -0.5 into column 0.
        if (gx < 0 || gy < 0) return -1;
        int col = (int) (gx / SLOT_SIZE);
        int row = (int) (gy / SLOT_SIZE);
        // Rejects the right and bottom padding. For example, gx = 10 and gy = 30 give col 0 and
        // row 1, so the method returns slot 3.
        if (col >= COLUMNS || row >= ROWS) return -1;
        return row * COLUMNS + col;
    }

    public static void mouseClicked(double x, double y, int button, boolean shift) {
        int slot = slotAt(x, y);
        // Only button codes 0 and 1 are forwarded; clicks off every slot and any higher button are
        // ignored.
        if (slot < 0 || button > 1) return;
        ClientPlayNetworking.send(new ExtraSlotsClickPacket(slot, button, shift));
    }

    /** Draws the grid with the synced slot contents; the slot under the mouse is highlighted. */
    public static void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        int px = panelX();
        int py = panelY();
        // The border is filled one pixel larger on each side, then the background covers its
        // interior, leaving a one-pixel frame.
        graphics.fill(px - 1, py - 1, px + panelWidth() + 1, py + panelHeight() + 1, COLOR_BORDER);
        graphics.fill(px, py, px + panelWidth(), py + panelHeight(), COLOR_PANEL_BG);

        int hovered = slotAt(mouseX, mouseY);
        for (int slot = 0; slot < ExtraSlotsClientState.SLOT_COUNT; slot++) {
            int sx = px + PADDING + (slot % COLUMNS) * SLOT_SIZE;
            int sy = py + PADDING + (slot / COLUMNS) * SLOT_SIZE;
            // The fill is SLOT_SIZE - 1 pixels wide, so a one-pixel line of panel background
            // separates neighbouring slots.
            graphics.fill(sx, sy, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, COLOR_SLOT_BG);

            ItemStack stack = ExtraSlotsClientState.getItem(slot);
            if (!stack.isEmpty()) {
                graphics.item(stack, sx + 1, sy + 1);
                if (stack.getCount() > 1) {
                    String count = String.valueOf(stack.getCount());
                    // The count is right-aligned one pixel inside the slot's right edge and sits
                    // on the slot's bottom edge.
                    graphics.text(font, count, sx + SLOT_SIZE - 1 - font.width(count), sy + SLOT_SIZE - font.lineHeight, COLOR_COUNT, true);
                }
            }
            if (slot == hovered) {
                // The overlay is drawn after the item and count so it covers them.
                graphics.fill(sx, sy, sx + SLOT_SIZE - 1, sy + SLOT_SIZE - 1, COLOR_SLOT_HOVER);
            }
        }
    }
}
