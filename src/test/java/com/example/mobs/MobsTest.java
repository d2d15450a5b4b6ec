package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModAttachments;
import com.example.Play;
import com.example.entity.DenizenEntity;
import com.example.entity.GoldenCreeperEntity;
import com.example.entity.MinotaurEntity;
import com.example.entity.StarvyEntity;
import java.util.ArrayList;
import com.example.network.StarvyCarrySyncPacket;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobsTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = (ServerLevel) player.level();
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
    }

    static net.minecraft.world.entity.Entity summon(String id, double x, double z) {
        String out = play.run("summon " + id + " " + x + " 64 " + z);
        return level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    @Test
    void minotaurRoarsAtANewTargetThenSlamsAndThrows() {
        MinotaurEntity minotaur = (MinotaurEntity) summon("adventurermod:minotaur", 6, 0);
        assertTrue(minotaur.getMaxHealth() > 20.0F);
        Set<String> seen = new LinkedHashSet<>();
        boolean launched = false;
        for (int t = 0; t < 3000 && !(seen.size() == 3 && launched); t++) {
            play.run("tick");
            if (minotaur.isRoaring()) seen.add("ROAR");
            if (minotaur.getSpecialAttack() != MinotaurEntity.SpecialAttack.NONE) seen.add(minotaur.getSpecialAttack().name());
            launched |= player.getDeltaMovement().y > 1.5;
            player.setDeltaMovement(Vec3.ZERO);
            player.setHealth(player.getMaxHealth());
        }
        assertEquals("ROAR", seen.iterator().next(), "it roars before its first special attack");
        assertTrue(seen.containsAll(List.of("SLAM", "THROW_UP")), String.valueOf(seen));
        assertTrue(launched, "the throw launches the player");
        minotaur.discard();
    }

    static Set<Class<?>> running(net.minecraft.world.entity.Mob mob) {
        Set<Class<?>> out = new java.util.HashSet<>();
        mob.goalSelector.getAvailableGoals().stream().filter(w -> w.isRunning()).forEach(w -> out.add(w.getGoal().getClass()));
        return out;
    }

    @Test
    void goldenCreeperAndUntrustedDenizenFleeAndTheDenizenStares() {
        GoldenCreeperEntity creeper = (GoldenCreeperEntity) summon("adventurermod:golden_creeper", 3, 0);
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen", 0.5, 2.5);
        play.run("tick");
        assertTrue(running(creeper).contains(AvoidEntityGoal.class), "the golden creeper runs from players");
        assertTrue(running(creeper).contains(AmbientParticleGoal.class), "and sparkles");
        assertFalse(creeper.doHurtTarget(level, player), "it never deals melee damage");
        assertTrue(running(denizen).containsAll(List.of(DenizenFleeFromPlayerGoal.class, DenizenStareAtPlayerGoal.class)),
                "an untrusted denizen keeps its distance and stares " + running(denizen));
        assertEquals(180.0F, Math.abs(denizen.getYRot()), 1.0F, "facing the player north of it");
        play.run("give minecraft:poppy", "use " + denizen.getId(), "tick");
        assertFalse(running(denizen).contains(DenizenFleeFromPlayerGoal.class), "a trusted one stays");
        assertFalse(running(denizen).contains(DenizenStareAtPlayerGoal.class));
        creeper.discard();
        denizen.discard();
    }

    @Test
    void tamedStarvyIsCarriedOnTheBackSyncedAndSetDownAgain() {
        List<StarvyCarrySyncPacket> synced = new ArrayList<>();
        ClientPlayNetworking.registerGlobalReceiver(StarvyCarrySyncPacket.TYPE, (p, c) -> synced.add(p));
        StarvyEntity starvy = (StarvyEntity) summon("adventurermod:starvy", 2, 2);
        for (int i = 0; i < 60 && !starvy.isTame(); i++) {
            play.run("give minecraft:rotten_flesh", "use " + starvy.getId());
        }
        assertTrue(starvy.isTame(), "rotten flesh tames it, one in three");
        starvy.setHealth(9.0F);

        play.run("give minecraft:air");
        player.setShiftKeyDown(true);
        play.run("use " + starvy.getId());
        assertTrue(starvy.isRemoved(), "lifted out of the world");
        assertNotNull(player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null));
        assertEquals(1, synced.size());
        assertNotNull(synced.get(0).tag(), "the client learns it is carried");

        play.run("use 5 63 5");
        player.setShiftKeyDown(false);
        assertNull(player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null));
        assertEquals(2, synced.size());
        assertNull(synced.get(1).tag());
        StarvyEntity placed = (StarvyEntity) level.getEntity(starvy.getUUID());
        assertNotNull(placed, "the same starvy is set down");
        assertEquals(new Vec3(5.5, 64, 5.5), placed.position());
        assertTrue(placed.isTame() && placed.isOwnedBy(player));
        assertEquals(9.0F, placed.getHealth());
    }

    @Test
    void modSoundsAreRegistered() {
        for (String id : List.of("nightstalker_drake_roar", "nightstalker_drake_ambient", "nightstalker_drake_hurt",
                "nightstalker_drake_death", "denizen_ambient_1", "denizen_begin_trade", "golden_creeper_spawn",
                "golden_creeper_death")) {
            assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("adventurermod", id)), id);
        }
    }
}
