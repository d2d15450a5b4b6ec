/*
 * On each HUD pass, asks LockOnClientHandler which entity the player is looking at. When that
 * entity is a Mob with a cached level above zero, the method writes "Name - Level N" centred
 * horizontally, 20 pixels above the screen's vertical middle. Levels come from
 * MobLevelClientCache, so a mob whose level has not arrived gets no tag.
 */
package com.example.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * HUD mob level tag: labels the mob under the crosshair (within the lock-on reach)
 * with its name and the Adventurer level the server synced for it, above the crosshair.
 */
public final class MobLevelTagRenderer {
    private static final int OFFSET_ABOVE_CROSSHAIR = 20;
    private static final int COLOR = 0xFFFFDE7A;

    private MobLevelTagRenderer() {}

    public static void register() {
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("adventurermod", "mob_level_tag"),
                MobLevelTagRenderer::render);
    }

    private static void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) return;

        // The pattern match rejects both a null target and any non-Mob entity.
        if (!(LockOnClientHandler.lookedAtTarget(client.player) instanceof Mob mob)) return;
        int level = MobLevelClientCache.get(mob.getId());
        // 0 is the cache's value for ids it has never received, so those mobs draw nothing.
        if (level <= 0) return;

        String text = mob.getDisplayName().getString() + " - Level " + level;
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        // For example, a scaled width of 427 and a 100-pixel label give x = 163.
        int x = (screenWidth - client.font.width(text)) / 2;
        int y = screenHeight / 2 - OFFSET_ABOVE_CROSSHAIR;
        graphics.text(client.font, text, x, y, COLOR, true);
    }
}
