package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.entity.MinotaurEntity;
import com.example.network.MobLevelSyncPacket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobLevelsTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;
    static final Map<Integer, Integer> synced = new HashMap<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = (ServerLevel) player.level();
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
        ClientPlayNetworking.registerGlobalReceiver(MobLevelSyncPacket.TYPE, (p, c) -> synced.put(p.entityId(), p.level()));
        play.run("/adventurer set level Player 10");
    }

    static Mob summon(String id, double x) {
        String out = play.run("summon " + id + " " + x + " 64 0.5");
        return (Mob) level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    static int count(Class<?> type) {
        int n = 0;
        for (var e : level.getAllEntities()) if (type.isInstance(e) && e.isAlive()) n++;
        return n;
    }

    @Test
    void spawnedHostilesAreLeveledSyncedTeleportAndPayScaledXp() {
        Mob zombie = summon("minecraft:zombie", 8.5);
        int mobLevel = MobTierTracker.getLevel(zombie.getUUID());
        assertTrue(mobLevel >= 2, "a level-10 player meets leveled mobs: " + mobLevel);
        assertTrue(zombie.getMaxHealth() > 20.0F, "scaled health");
        assertTrue(MobTierTracker.getDamageMultiplier(zombie.getUUID()) > 1.0);
        assertEquals(mobLevel, synced.get(zombie.getId()), "the client is told the level");
        assertTrue(MobGoalHelper.getTeleportGoal(zombie).isPresent());

        play.run("tick 401");
        double d = zombie.distanceTo(player);
        assertTrue(d >= 3.5 && d <= 5.5, "it teleported next to the player: " + d);

        int orbs = count(ExperienceOrb.class);
        zombie.hurtServer(level, level.damageSources().playerAttack(player), 100_000);
        assertTrue(count(ExperienceOrb.class) > orbs, "bonus XP for a leveled kill");
    }

    @Test
    void generalsDropTheirRewardsAndEventsBringArmies() {
        Mob zombie = summon("minecraft:zombie", 3.5);
        play.run("/adventurer trigger general Player " + zombie.getUUID());
        assertTrue(MobTierTracker.isGeneral(zombie.getUUID()));
        zombie.hurtServer(level, level.damageSources().playerAttack(player), 100_000);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(ModItems.EMERALD_COIN)),
                "a General always drops an emerald coin");

        int minotaurs = count(MinotaurEntity.class), zombies = count(Zombie.class), endermen = count(EnderMan.class);
        play.run("/adventurer trigger horde Player", "/adventurer trigger zombiearmy Player", "/adventurer trigger endermanarmy Player");
        assertTrue(count(MinotaurEntity.class) > minotaurs);
        assertTrue(count(Zombie.class) > zombies);
        assertTrue(count(EnderMan.class) > endermen);
    }
}
