package com.example.spells;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.TestWorld;
import com.example.mobs.MobGoalHelper;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mob with MobSpellAttackGoal casts the mob spell pool at its player target through MobCasterContext. */
class MobCasterTest {
    @Test
    void spellcastingMobCastsAtItsTargetWithItsOwnCooldowns(@TempDir Path dir) {
        com.example.ModLootFunctions.initialize(); // the server loads the mod's loot tables
        TestWorld world = new TestWorld(dir);
        world.player.setPos(0.5, 64, 0.5);
        Zombie zombie = EntityTypes.ZOMBIE.create(world.level, EntitySpawnReason.COMMAND);
        zombie.setPos(3.5, 64, 0.5);
        world.level.addFreshEntity(zombie);
        MobGoalHelper.addSpellAttackGoal(zombie, 5, 8);
        zombie.setTarget(world.player);

        for (int i = 0; i < 400 && world.player.getHealth() >= 20f; i++) world.tick(1);
        int now = world.server.getTickCount();
        long cast = List.of("wind_force", "shattering_stomp", "darkness_haze", "hell_hole", "gravitational_pillar",
                "body_enhancement").stream()
                .filter(id -> SpellCooldownTracker.isOnCooldown(zombie.getUUID(), id, now)).count();
        assertTrue(world.player.getHealth() < 20f, "the close-range spells hit the player");
        assertTrue(cast >= 1, "a cast spell waits on the mob's own cooldown");
    }
}
