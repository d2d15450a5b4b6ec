/*
 * Checks that damage to a player counts as recent for a 40-tick window after the hit, and that
 * removing the player's entry forgets a hit at once.
 */
package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.TestWorld;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecentHitTrackerTest {
    @Test
    void damageIsRememberedForTheWindowAndForgottenOnRemoval(@TempDir Path dir) {
        RecentHitTracker.register();
        TestWorld world = new TestWorld(dir);
        MinecraftServer server = world.server;
        ServerPlayer player = world.player;
        assertFalse(RecentHitTracker.wasHitRecently(player, 40));

        player.hurtServer(server.overworld(), server.overworld().damageSources().magic(), 1.0f);
        // After 40 ticks the hit is still inside the window. One more tick ends it.
        for (int i = 0; i < 40; i++) {
            server.tickServer();
        }
        assertTrue(RecentHitTracker.wasHitRecently(player, 40));
        server.tickServer();
        assertFalse(RecentHitTracker.wasHitRecently(player, 40));

        player.hurtServer(server.overworld(), server.overworld().damageSources().magic(), 1.0f);
        // Removing by UUID clears the hit taken on the line above without any ticks passing.
        RecentHitTracker.remove(player.getUUID());
        assertFalse(RecentHitTracker.wasHitRecently(player, 40));
    }
}
