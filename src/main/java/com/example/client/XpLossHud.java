/*
 * onXpLoss stores the lost amount and an expiry 100 game ticks after the current level time. A HUD
 * element drawn before the hotbar writes "-N Level XP" centred, 30 pixels above the screen's
 * vertical middle, until that tick. It then resets the amount to 0, which makes later passes
 * return at once.
 */
package com.example.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD death feedback: after respawning, shows the level XP lost on the last death
 * in the middle of the screen for a few seconds.
 */
public class XpLossHud {
    private static final int DISPLAY_TICKS = 100;
    private static final int COLOR = 0xFFFF5555;

    private static int lostAmount = 0;
    private static long expiresAtTick = 0L;

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "xp_loss"),
                XpLossHud::render);
    }

    /** Shows the loss of {@code amount} level XP. */
    public static void onXpLoss(int amount) {
        // Zero or negative amounts are ignored, leaving any message already shown in place.
        if (amount <= 0) return;
        Minecraft client = Minecraft.getInstance();
        // With no level loaded the timer starts from 0; render draws nothing without a level in
        // any case.
        long nowTick = client.level != null ? client.level.getGameTime() : 0L;
        // A new loss replaces the shown amount and restarts the timer; losses are not added
        // together.
        lostAmount = amount;
        expiresAtTick = nowTick + DISPLAY_TICKS;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        if (lostAmount <= 0) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;
        // For example, a loss recorded at tick 2000 is shown through tick 2099 and cleared at
        // 2100.
        if (client.level.getGameTime() >= expiresAtTick) {
            lostAmount = 0;
            return;
        }

        String text = "-" + lostAmount + " Level XP";
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        // Centres the text horizontally: a 100-pixel label on a 427-pixel-wide screen starts at x
        // = 163.
        int x = (screenWidth - client.font.width(text)) / 2;
        int y = screenHeight / 2 - 30;
        graphics.text(client.font, text, x, y, COLOR, true);
    }
}
