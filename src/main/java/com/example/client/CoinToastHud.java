package com.example.client;

import com.example.CoinBundleContents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD coin-pickup feedback.
 *
 * Coins collected in short succession accumulate into a single entry per tier.
 * Each entry expires 40 game ticks after its **last** pickup, so a steady drop
 * stream reads as one growing "+N Tier" line left of the hotbar.
 */
public class CoinToastHud {
    private static final int DISPLAY_TICKS = 40;
    private static final int LINE_HEIGHT = 9;
    private static final int HOTBAR_GAP = 12;
    private static final int HOTBAR_HALF_WIDTH = 91;
    private static final int BOTTOM_MARGIN = 60;
    private static final int MAX_VISIBLE_TOASTS = 4;

    private record Toast(int amount, int expireTick) {}
    /**
     * Keyed by tier display name. A pickup updates the existing record if it's
     * still alive (amount adds, expireTick refreshes) and creates a new one
     * otherwise.
     */
    private static final Map<String, Toast> activeToasts = new LinkedHashMap<>();

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "coin_toast"),
                CoinToastHud::render);
    }

    /** Records a pickup of {@code amount} coins of the tier with the given ordinal. */
    public static void onCoinPickup(int tierOrdinal, int amount) {
        if (amount <= 0) return;
        CoinBundleContents.Tier[] tiers = CoinBundleContents.Tier.values();
        if (tierOrdinal < 0 || tierOrdinal >= tiers.length) return;

        String label = displayName(tiers[tierOrdinal]);
        Minecraft client = Minecraft.getInstance();
        // Pickups arriving while no level is loaded are discarded.
        if (client.level == null) return;
        // Game time is truncated to int, the same way render truncates it, so the comparisons stay
        // consistent.
        int nowTick = (int) client.level.getGameTime();
        int expireTick = nowTick + DISPLAY_TICKS;

        Toast existing = activeToasts.get(label);
        // An entry that has expired but has not yet been purged by render starts again from the
        // new amount.
        if (existing != null && existing.expireTick() > nowTick) {
            // Still alive — fold the new amount in.
            activeToasts.put(label,
                    new Toast(existing.amount() + amount, expireTick));
        } else {
            // Re-putting an existing key keeps its original position in the LinkedHashMap, so
            // lines are ordered by the key's first insertion, not by the latest pickup.
            activeToasts.put(label, new Toast(amount, expireTick));
        }
    }

    private static String displayName(CoinBundleContents.Tier t) {
        String name = t.name();
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    private static int colorFor(String displayName) {
        return switch (displayName) {
            // Colours are keyed on the display name. A tier with no case here draws white, so
            // renaming a tier needs this switch updated too.
            case "Copper"  -> 0xFFC77F3B;
            case "Iron"    -> 0xFFD8D8D8;
            case "Gold"    -> 0xFFFFD700;
            case "Emerald" -> 0xFF50C878;
            default        -> 0xFFFFFFFF;
        };
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;

        int nowTick = (int) client.level.getGameTime();
        // Drop expired toasts before rendering.
        activeToasts.entrySet().removeIf(e -> e.getValue().expireTick() <= nowTick);
        if (activeToasts.isEmpty()) return;

        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int centerX = screenWidth / 2;

        // Keep only the last MAX_VISIBLE_TOASTS entries when they stack.
        List<Map.Entry<String, Toast>> entries = new ArrayList<>(activeToasts.entrySet());
        // Shows the newest four in insertion order; with 6 entries, start is 2.
        int start = Math.max(0, entries.size() - MAX_VISIBLE_TOASTS);
        List<Map.Entry<String, Toast>> visible = entries.subList(start, entries.size());

        // 91 is half the hotbar width, so the text is right-aligned 12 px left of the hotbar's
        // left edge.
        int rightEdge = centerX - HOTBAR_HALF_WIDTH - HOTBAR_GAP;
        int bottomY = screenHeight - BOTTOM_MARGIN;
        // The block grows upward from bottomY; with 3 lines the first is drawn at bottomY - 27.
        int y = bottomY - visible.size() * LINE_HEIGHT;

        for (Map.Entry<String, Toast> entry : visible) {
            String label = entry.getKey();
            int amount = entry.getValue().amount();
            String text = "+" + amount + " " + label;

            int textWidth = client.font.width(text);
            int x = rightEdge - textWidth;
            graphics.text(client.font, text, x, y, colorFor(label), true);

            y += LINE_HEIGHT;
        }
    }
}
