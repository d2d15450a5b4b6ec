/*
 * Receives OldBundleRewardPacket, keeps its non-empty stacks and sets an expiry 100 game ticks
 * after the current level time. The render pass draws a title and one row per stack until that
 * tick, then clears the list. The list and expiry are shared static state. They are written only
 * through the execute hop, so show runs on the client thread and not in the networking callback.
 */
package com.example.client;

import com.example.network.OldBundleRewardPacket;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * HUD Old Bundle feedback: after an Old Bundle is opened, lists the items it gave
 * (icon, count and name) left of the middle of the screen for a few seconds.
 */
public final class OldBundleRewardHud {
    private static final int DISPLAY_TICKS = 100;
    private static final int ROW_HEIGHT = 18;
    private static final int MARGIN = 8;
    private static final int COLOR_TITLE = 0xFFC9A227;
    private static final int COLOR_TEXT = 0xFFFFFFFF;

    private static final List<ItemStack> rewards = new ArrayList<>();
    private static long expiresAtTick = 0L;

    private OldBundleRewardHud() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(OldBundleRewardPacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> show(payload.items())));

        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "old_bundle_reward"),
                OldBundleRewardHud::render);
    }

    private static void show(List<ItemStack> items) {
        Minecraft client = Minecraft.getInstance();
        // With no level loaded the timer starts from 0; render draws nothing without a level in
        // any case.
        long nowTick = client.level != null ? client.level.getGameTime() : 0L;
        // A new packet replaces the previous list and restarts the timer; earlier rewards are not
        // kept.
        rewards.clear();
        for (ItemStack stack : items) {
            // Empty stacks are dropped. If every stack is empty, the list stays empty and render
            // returns at once.
            if (!stack.isEmpty()) rewards.add(stack);
        }
        expiresAtTick = nowTick + DISPLAY_TICKS;
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        if (rewards.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;
        // For example, rewards shown at tick 5000 are drawn through tick 5099 and cleared at 5100.
        if (client.level.getGameTime() >= expiresAtTick) {
            rewards.clear();
            return;
        }

        int screenHeight = client.getWindow().getGuiScaledHeight();
        int x = MARGIN;
        // Centring assumes every line, the title included, takes ROW_HEIGHT. For example, 3
        // rewards on a 240-pixel-high screen start at (240 - 72) / 2 = 84.
        int y = (screenHeight - (rewards.size() + 1) * ROW_HEIGHT) / 2;

        graphics.text(client.font, "Old Bundle opened:", x, y, COLOR_TITLE, true);
        // The title advances by lineHeight + 4 rather than ROW_HEIGHT, so the centring above is
        // approximate.
        y += client.font.lineHeight + 4;
        for (ItemStack stack : rewards) {
            graphics.item(stack, x, y);
            String text = stack.getCount() + "x " + stack.getHoverName().getString();
            // The text starts 20 pixels right of the 16-pixel icon and is centred vertically
            // against it.
            graphics.text(client.font, text, x + 20, y + (16 - client.font.lineHeight) / 2, COLOR_TEXT, true);
            y += ROW_HEIGHT;
        }
    }
}
