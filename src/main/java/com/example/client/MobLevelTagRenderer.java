package com.example.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * HUD mob level tag: labels the mob under the crosshair (within {@link #RANGE} blocks)
 * with its name and the Adventurer level the server synced for it, above the crosshair.
 */
public final class MobLevelTagRenderer {
    private static final double RANGE = 32.0;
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

        Mob mob = lookedAtMob(client.player);
        if (mob == null) return;
        int level = MobLevelClientCache.get(mob.getId());
        if (level <= 0) return;

        String text = mob.getDisplayName().getString() + " - Level " + level;
        int screenWidth = client.getWindow().getGuiScaledWidth();
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int x = (screenWidth - client.font.width(text)) / 2;
        int y = screenHeight / 2 - OFFSET_ABOVE_CROSSHAIR;
        graphics.text(client.font, text, x, y, COLOR, true);
    }

    /** The mob under the crosshair within {@link #RANGE}; null if none. */
    private static Mob lookedAtMob(LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(RANGE));
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, searchBox,
                e -> !e.isSpectator() && e.isPickable() && e instanceof Mob,
                RANGE * RANGE);
        return hit != null && hit.getEntity() instanceof Mob mob ? mob : null;
    }
}
