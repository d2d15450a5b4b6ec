/*
 * Each HUD pass reads PlayerData from ClientPlayerData and checks four tier/slot pairs. For each
 * pair with an equipped skill and a positive cooldown, it writes the skill name and the remaining
 * whole seconds. Lines start right of the hotbar near the bottom of the screen and stack upward.
 */
package com.example.client;

import com.example.PlayerData;
import com.example.Skill;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD spell cooldowns: one line per equipped spell (Tier 2 and Tier 4, slots A and B) that is
 * still cooling down, with the remaining seconds as last synced by the server.
 */
public class SpellCooldownHud {
    private static final int LINE_HEIGHT = 10;
    private static final int HOTBAR_GAP = 12;
    private static final int HOTBAR_HALF_WIDTH = 91;
    private static final int BOTTOM_MARGIN = 22;

    private static final int COLOR_NAME = 0xFFB68CFF;
    private static final int COLOR_TIME = 0xFFFF5555;

    /**
     * Each pair is {tier, slot index}. Their order sets the bottom-to-top order of the lines.
     */
    private static final int[][] SPELL_SLOTS = {{2, 0}, {2, 1}, {4, 0}, {4, 1}};

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "spell_cooldown"),
                SpellCooldownHud::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        PlayerData data = ClientPlayerData.get();
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        // The lines begin 12 pixels past the hotbar's right edge, which sits 91 pixels right of
        // the screen centre.
        int x = screenWidth / 2 + HOTBAR_HALF_WIDTH + HOTBAR_GAP;
        int y = screenHeight - BOTTOM_MARGIN;

        for (int[] slot : SPELL_SLOTS) {
            Skill skill = data.getSkillForSlot(slot[0], slot[1]);
            int ticks = data.getSpellCooldownTicksForSlot(slot[0], slot[1]);
            // A skipped slot leaves no gap, because y moves only after a line is drawn.
            if (skill == null || ticks <= 0) continue;

            String name = skill.displayName + ": ";
            // Rounds up: 1 to 20 ticks shows "1s" and 21 shows "2s", so a spell still cooling down
            // never reads "0s".
            String time = (ticks + 19) / 20 + "s";
            graphics.text(client.font, name, x, y, COLOR_NAME, true);
            graphics.text(client.font, time, x + client.font.width(name), y, COLOR_TIME, true);
            // The next line is drawn 10 pixels higher.
            y -= LINE_HEIGHT;
        }
    }
}
