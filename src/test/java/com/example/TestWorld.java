/*
 * Builds a server, its overworld and one registered player, and advances them tick by tick for
 * tests.
 */
package com.example;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A stand-in server with its overworld and one player, ticked as the game ticks it. */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    public TestWorld(Path dir) {
        server = new MinecraftServer(dir);
        level = server.overworld();
        // A random UUID gives each world a fresh player id.
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Player"));
        server.getPlayerList().addPlayer(player);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            // After each server tick, the end-of-tick listeners fire, so mod handlers registered
            // there see the finished tick.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }
}
