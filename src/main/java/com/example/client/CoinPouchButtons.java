/*
 * Adds arrow-button pairs beside a container screen, one pair for each adjacent pair of coin
 * tiers, stacked down the right of the panel. Every click sends a CoinPouchConvertPacket with a
 * tier ordinal and a direction, then drops the button's focus.
 */
package com.example.client;

import com.example.CoinBundleContents;
import com.example.network.CoinPouchConvertPacket;
import com.mojang.blaze3d.platform.Window;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;

public final class CoinPouchButtons {
    // Hardcoded container panel size, used to place the buttons beside it.
    private static final int IMAGE_WIDTH = 176;
    private static final int IMAGE_HEIGHT = 222;
    private static final int BUTTON_SIZE = 14;
    private static final int GAP_FROM_PANEL = 6;
    // Vertical space allocated per tier pair (two stacked arrow buttons)
    private static final int PAIR_SPACING = BUTTON_SIZE * 2 + 10;

    private CoinPouchButtons() {}

    public static void install(ContainerScreen screen) {
        // The panel is assumed to be centered in the GUI-scaled window. For a scaled width of 480,
        // leftPos is (480 - 176) / 2 = 152, so the buttons sit at x = 152 + 176 + 6 = 334.
        int leftPos = (Minecraft.getInstance().getWindow().getGuiScaledWidth() - IMAGE_WIDTH) / 2;
        int topPos = (Minecraft.getInstance().getWindow().getGuiScaledHeight() - IMAGE_HEIGHT) / 2;
        int x = leftPos + IMAGE_WIDTH + GAP_FROM_PANEL;

        CoinBundleContents.Tier[] tiers = CoinBundleContents.Tier.values();

        int ratio = CoinBundleContents.TIER_RATIO;
        // Stops one short of the end, so n tiers give n - 1 pairs.
        for (int i = 0; i < tiers.length - 1; i++) {
            // The loop index is copied into locals because the click lambdas can only capture
            // effectively final values.
            int lowerOrd = i;
            int higherOrd = i + 1;
            String lowerName = displayName(tiers[lowerOrd]);
            String higherName = displayName(tiers[higherOrd]);

            // PAIR_SPACING is 14 * 2 + 10 = 38, so pair 1 starts 42 below topPos. Its down button
            // sits 16 below its up button.
            int startY = topPos + 4 + i * PAIR_SPACING;

            Button up = Button.builder(Component.literal("▲"), b -> {
                // Up sends the lower tier's ordinal with true, matching its tooltip of ratio lower
                // coins into one higher. Down sends the higher ordinal with false.
                send(lowerOrd, true);
                clearFocusNextTick(b);
            }).bounds(x, startY, BUTTON_SIZE, BUTTON_SIZE)
              .tooltip(Tooltip.create(Component.literal(ratio + " " + lowerName + " → 1 " + higherName)))
              .build();

            Button down = Button.builder(Component.literal("▼"), b -> {
                send(higherOrd, false);
                clearFocusNextTick(b);
            }).bounds(x, startY + BUTTON_SIZE + 2, BUTTON_SIZE, BUTTON_SIZE)
              .tooltip(Tooltip.create(Component.literal("1 " + higherName + " → " + ratio + " " + lowerName)))
              .build();

            Screens.getWidgets(screen).add(up);
            Screens.getWidgets(screen).add(down);
        }
    }

    /** Clears the button's focus on a later client task, after the click handling returns. */
    private static void clearFocusNextTick(Button b) {
        Minecraft.getInstance().execute(() -> b.setFocused(false));
    }

    private static void send(int tierOrdinal, boolean up) {
        ClientPlayNetworking.send(new CoinPouchConvertPacket(tierOrdinal, up));
    }

    private static String displayName(CoinBundleContents.Tier t) {
        String name = t.name();
        // Upper-cases only the first letter, so GOLD becomes Gold.
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }
}
