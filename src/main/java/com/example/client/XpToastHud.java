package com.example.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD XP-gain feedback.
 *
 * Gains of the same label ("Level", "Magic", a mastery label...) in short succession
 * accumulate into a single "+N Label XP" line right of the hotbar. Each entry expires
 * 40 game ticks after its last gain.
 */
public class XpToastHud {
    private static final int DISPLAY_TICKS = 40;
    private static final int LINE_HEIGHT = 9;
    private static final int HOTBAR_GAP = 12;
    private static final int HOTBAR_HALF_WIDTH = 91;
    private static final int BOTTOM_MARGIN = 60;
    private static final int MAX_VISIBLE_TOASTS = 4;
    private static final int COLOR = 0xFF80FF20;

    private record Toast(int amount, int expireTick) {}
    /** Keyed by label; a gain folds into the live entry of its label or starts a new one. */
    private static final Map<String, Toast> activeToasts = new LinkedHashMap<>();

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "xp_toast"),
                XpToastHud::render);
    }

    /** Records a gain of {@code amount} XP under {@code label}. */
    public static void onXpGain(String label, int amount) {
        if (amount <= 0) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        int nowTick = (int) client.level.getGameTime();
        int expireTick = nowTick + DISPLAY_TICKS;

        Toast existing = activeToasts.get(label);
        if (existing != null && existing.expireTick() > nowTick) {
            activeToasts.put(label, new Toast(existing.amount() + amount, expireTick));
        } else {
            activeToasts.put(label, new Toast(amount, expireTick));
        }
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;

        int nowTick = (int) client.level.getGameTime();
        activeToasts.entrySet().removeIf(e -> e.getValue().expireTick() <= nowTick);
        if (activeToasts.isEmpty()) return;

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int centerX = screenWidth / 2;

        List<Map.Entry<String, Toast>> entries = new ArrayList<>(activeToasts.entrySet());
        int start = Math.max(0, entries.size() - MAX_VISIBLE_TOASTS);
        List<Map.Entry<String, Toast>> visible = entries.subList(start, entries.size());

        int x = centerX + HOTBAR_HALF_WIDTH + HOTBAR_GAP;
        int y = screenHeight - BOTTOM_MARGIN - visible.size() * LINE_HEIGHT;

        for (Map.Entry<String, Toast> entry : visible) {
            String text = "+" + entry.getValue().amount() + " " + entry.getKey() + " XP";
            graphics.text(client.font, text, x, y, COLOR, true);
            y += LINE_HEIGHT;
        }
    }
}
