/*
 * Registers a HUD element drawn before the hotbar that reads PlayerData from ClientPlayerData on
 * each call. It draws a bordered bar filled in proportion to mana over max mana, with a "mana /
 * max" label above it. No values are kept between frames.
 */
package com.example.client;

import com.example.PlayerData;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD mana bar: the player's mana and max mana as last synced by the server,
 * drawn as a bar above the right half of the hotbar.
 */
public class ManaBarHud {
    private static final int BAR_WIDTH = 81;
    private static final int BAR_HEIGHT = 5;
    private static final int HOTBAR_OFFSET_X = 10;
    private static final int BOTTOM_OFFSET = 50;

    private static final int COLOR_BORDER = 0xFF1A1128;
    private static final int COLOR_BG = 0xFF2A1F3D;
    private static final int COLOR_FILL = 0xFF3F7FFF;
    private static final int COLOR_TEXT = 0xFF8FB8FF;

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "mana_bar"),
                ManaBarHud::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        PlayerData data = ClientPlayerData.get();
        // Hides the bar when max mana is zero or less; this also keeps the division below from
        // dividing by zero.
        if (data.maxMana <= 0) return;

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        // The bar starts 10 pixels right of the screen centre.
        int x = screenWidth / 2 + HOTBAR_OFFSET_X;
        int y = screenHeight - BOTTOM_OFFSET;

        // Clamping keeps the fill inside the bar when mana is negative or above max.
        float fraction = Math.max(0f, Math.min(1f, (float) data.mana / data.maxMana));
        graphics.fill(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, COLOR_BORDER);
        graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, COLOR_BG);
        // For example, 30 / 120 gives 0.25, and round(81 * 0.25) = round(20.25) = 20 filled
        // pixels.
        int filled = Math.round(BAR_WIDTH * fraction);
        // A fill that rounds to 0 pixels is skipped.
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + BAR_HEIGHT, COLOR_FILL);
        }

        String text = data.mana + " / " + data.maxMana;
        // Centres the label on the bar. A label wider than 81 pixels starts left of x.
        int textX = x + (BAR_WIDTH - client.font.width(text)) / 2;
        // The label's bottom meets the top of the border, which starts at y - 1.
        graphics.text(client.font, text, textX, y - client.font.lineHeight - 1, COLOR_TEXT, true);
    }
}
