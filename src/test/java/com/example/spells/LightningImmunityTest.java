/*
 * Checks that a two-tick lightning immunity turns away lightning damage but lets magic through,
 * and that it has lapsed after two server ticks, when lightning hurts again.
 */
package com.example.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.TestWorld;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LightningImmunityTest {
    @Test
    void grantedPlayerIgnoresLightningUntilItExpires(@TempDir Path dir) {
        // Registered before the world starts, so its hooks are in place for the damage below.
        LightningImmunity.register();
        TestWorld world = new TestWorld(dir);
        MinecraftServer server = world.server;
        ServerPlayer player = world.player;
        var sources = server.overworld().damageSources();

        LightningImmunity.grant(player, 2);
        // A false result means the lightning bolt dealt nothing.
        assertFalse(player.hurtServer(server.overworld(), sources.lightningBolt(), 5.0f));
        assertTrue(player.hurtServer(server.overworld(), sources.magic(), 1.0f), "other damage still lands");
        // 20 health less the 1 magic damage; none of the 5 lightning damage was taken.
        assertEquals(19.0f, player.getHealth());

        // Two ticks use up the two granted.
        server.tickServer();
        server.tickServer();
        assertFalse(LightningImmunity.isImmune(player));
        assertTrue(player.hurtServer(server.overworld(), sources.lightningBolt(), 5.0f));
    }
}
