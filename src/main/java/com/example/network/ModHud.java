package com.example.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server side of the mod's HUD text line (client/ModHudText): sends {@link ModHudTextPayload}.
 */
public final class ModHud {
    private ModHud() {}

    /** Plain message: priority 10, no source, distance 0 (as the client's own show(String, int)). */
    public static void show(Player player, String text, int durationTicks) {
        if (player instanceof ServerPlayer sp) show(sp, text, durationTicks, 10, "", 0f);
    }

    /** Message from a source at a distance; the client keeps the highest priority, then the nearest. */
    public static void show(ServerPlayer player, String text, int durationTicks, int priority, String source, float distance) {
        ServerPlayNetworking.send(player, new ModHudTextPayload(text, durationTicks, priority, source, distance));
    }
}
