/*
 * Forces every newly spawned mob to be a spellcaster and none to be a general, raises the player
 * to level 10 and to 10,000 health so that it survives, then summons eight zombies around it.
 * After 100 ticks it checks that the player took damage and that at least one zombie has a spell
 * from the mob pool on its own cooldown.
 */
package com.example.spells;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.Play;
import com.example.config.AdventurerModConfig;
import com.example.mobs.MobTierTracker;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Levelled spellcasting mobs find the player with their target goals and cast the mob spell pool at it through MobCasterContext. */
class MobCasterTest {
    @Test
    void aLevelledZombieWithSpellsCastsAtThePlayer(@TempDir Path dir) throws Exception {
        Play play = new Play(dir);
        ServerPlayer player = play.game.player();
        // Changed on the shared config instance, so every zombie summoned afterwards rolls as a
        // spellcaster and none as a general.
        AdventurerModConfig.INSTANCE.mobScaling.spellcasterChance = 1F;
        AdventurerModConfig.INSTANCE.mobScaling.generalChance = 0F;
        play.run("/adventurer set level Player 10");
        // The base value is raised first, so that the health set next is not cut back to the old
        // maximum.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
        player.setHealth(player.getMaxHealth());

        // Each zombie rolls one or two of the pool's eight spells; with eight of them some spell hits.
        List<Entity> zombies = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Two rows of four, x from 2.5 to 5.5 and z at 2.5 for the first four and at -2.5 for
            // the rest; for example i = 5 gives 3.5 64 -2.5.
            String out = play.run("summon minecraft:zombie " + (2.5 + i % 4) + " 64 " + (i < 4 ? 2.5 : -2.5));
            // Takes the entity id from the number after " as " in the summon output.
            zombies.add(player.level().getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1"))));
        }
        assertTrue(zombies.stream().allMatch(z -> MobTierTracker.isSpellcaster(z.getUUID()) && !MobTierTracker.isGeneral(z.getUUID())));
        play.run("tick 100");

        // Cooldowns are checked against this tick count, taken once the 100 ticks are over.
        int now = player.level().getServer().getTickCount();
        List<String> pool = List.of("wind_force", "shattering_stomp", "darkness_haze", "hell_hole", "gravitational_pillar",
                "body_enhancement", "energy_barrier", "vampiric_recovery");
        assertTrue(player.getHealth() < player.getMaxHealth(), "the spells hit the player");
        assertTrue(zombies.stream().anyMatch(z -> pool.stream().anyMatch(id -> SpellCooldownTracker.isOnCooldown(z.getUUID(), id, now))),
                "a cast spell waits on the mob's own cooldown");
    }
}
