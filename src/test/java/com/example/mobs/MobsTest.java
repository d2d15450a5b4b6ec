/*
 * Covers the mod's own mobs in a running game: the minotaur's roar and special attacks, the
 * fleeing golden creeper and untrusted denizen, the starvy's taming, carrying and following,
 * denizens spawned in an underground city, a provoked denizen's spells, and the mod's registered
 * sounds. Tests summon by command, tick the world through play.run, and check entity state,
 * running AI goals, sync packets and registries. running() shows only the goals active at that
 * moment, so each goal check follows a tick. All tests share the player, given a huge health pool
 * in start(), and the level, so tests discard their mobs and move the player back.
 */
package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModAttachments;
import com.example.Play;
import com.example.entity.DenizenEntity;
import com.example.entity.GoldenCreeperEntity;
import com.example.entity.MinotaurEntity;
import com.example.entity.StarvyEntity;
import java.util.ArrayList;
import com.example.network.StarvyCarrySyncPacket;
import com.example.spells.SpellCooldownTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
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
import net.minecraft.world.inventory.ChestMenu;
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
        level = player.level();
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
    }

    static net.minecraft.world.entity.Entity summon(String id, double x, double z) {
        String out = play.run("summon " + id + " " + x + " 64 " + z);
        // Returns the entity whose id follows the last " as " in the summon output, without
        // casting it.
        return level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    @Test
    void minotaurRoarsAtANewTargetThenSlamsAndThrows() {
        MinotaurEntity minotaur = (MinotaurEntity) summon("adventurermod:minotaur", 6, 0);
        assertTrue(minotaur.getMaxHealth() > 20.0F);
        Set<String> seen = new LinkedHashSet<>();
        boolean launched = false;
        // Up to 3000 ticks, until three distinct entries have been seen and the player has been
        // launched. Motion and health are reset each tick so each reading comes from that tick
        // alone.
        for (int t = 0; t < 3000 && !(seen.size() == 3 && launched); t++) {
            play.run("tick");
            // The LinkedHashSet keeps first-seen order, so its first entry shows what the minotaur
            // did first.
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
        // Classes of the goals running now; a class appears once however many of its goals run.
        mob.goalSelector.getAvailableGoals().stream().filter(w -> w.isRunning()).forEach(w -> out.add(w.getGoal().getClass()));
        return out;
    }

    @Test
    void goldenCreeperAndUntrustedDenizenFleeAndTheDenizenStares() {
        GoldenCreeperEntity creeper = (GoldenCreeperEntity) summon("adventurermod:golden_creeper", 3, 0);
        // Summoned at z 2.5; a head yaw near ±180 degrees means it faces north toward smaller z,
        // where the assertion expects the player.
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen", 0.5, 2.5);
        // One tick lets the goals start before running() reads them.
        play.run("tick");
        assertTrue(running(creeper).contains(AvoidEntityGoal.class), "the golden creeper runs from players");
        assertTrue(running(creeper).contains(AmbientParticleGoal.class), "and sparkles");
        // doHurtTarget must return false for a melee hit on the player.
        assertFalse(creeper.doHurtTarget(level, player), "it never deals melee damage");
        assertTrue(running(denizen).containsAll(List.of(DenizenFleeFromPlayerGoal.class, DenizenStareAtPlayerGoal.class)),
                "an untrusted denizen keeps its distance and stares " + running(denizen));
        assertEquals(180.0F, Math.abs(denizen.getYHeadRot()), 1.0F, "its head turned to the player north of it");
        // After 20 ticks both must have moved off: the creeper beyond 6 blocks, the denizen beyond
        // 3.5.
        play.run("tick 20");
        assertTrue(creeper.distanceTo(player) > 6.0, "the golden creeper got away: " + creeper.position());
        assertTrue(denizen.distanceTo(player) > 3.5, "the denizen stepped back out of reach: " + denizen.position());
        // The player moves two blocks north of the denizen so the poppy can be used on it.
        play.run("tp " + denizen.getX() + " 64 " + (denizen.getZ() - 2));
        // The tick after the poppy lets the trusted denizen drop both goals.
        play.run("give minecraft:poppy", "use " + denizen.getId(), "tick");
        assertFalse(running(denizen).contains(DenizenFleeFromPlayerGoal.class), "a trusted one stays");
        assertFalse(running(denizen).contains(DenizenStareAtPlayerGoal.class));
        creeper.discard();
        denizen.discard();
        play.run("tp 0.5 64 0.5");
    }

    @Test
    void tamedStarvyIsCarriedOnTheBackSyncedAndSetDownAgain() {
        List<StarvyCarrySyncPacket> synced = new ArrayList<>();
        // This observer is registered each time the test runs and collects every carry sync
        // packet.
        ClientPlayNetworking.standin$observe(StarvyCarrySyncPacket.TYPE, p -> synced.add(p));
        StarvyEntity starvy = (StarvyEntity) summon("adventurermod:starvy", 2, 2);
        for (int i = 0; i < 60 && !starvy.isTame(); i++) {
            play.run("give minecraft:rotten_flesh", "use " + starvy.getId());
        }
        assertTrue(starvy.isTame(), "rotten flesh tames it, one in three");
        // An odd health value, checked later to show the starvy set down is the same one.
        starvy.setHealth(9.0F);

        play.run("give minecraft:air");
        play.run("key sneak");
        // With an empty hand and the sneak key given, the use lifts it: it leaves the world and is
        // kept as a player attachment, and one sync packet with a non-null tag goes out.
        play.run("use " + starvy.getId());
        assertTrue(starvy.isRemoved(), "lifted out of the world");
        assertNotNull(player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null));
        assertEquals(1, synced.size());
        assertNotNull(synced.get(0).tag(), "the client learns it is carried");

        // Using the top face of block (5, 63, 5) sets it down at (5.5, 64, 5.5); after the sneak
        // key is given again the attachment is cleared and a second sync packet with a null tag
        // goes out.
        play.run("use 5 63 5");
        play.run("key sneak");
        assertNull(player.getAttachedOrElse(ModAttachments.CARRIED_STARVY, null));
        assertEquals(2, synced.size());
        assertNull(synced.get(1).tag());
        // Looked up by UUID: the starvy set down keeps its id, owner, taming and 9 health.
        StarvyEntity placed = (StarvyEntity) level.getEntity(starvy.getUUID());
        assertNotNull(placed, "the same starvy is set down");
        assertEquals(new Vec3(5.5, 64, 5.5), placed.position());
        assertTrue(placed.isTame() && placed.isOwnedBy(player));
        assertEquals(9.0F, placed.getHealth());

        // Its stomach opens as a chest screen, which closes once the starvy is dead.
        play.run("use " + placed.getId());
        assertTrue(player.containerMenu instanceof ChestMenu);
        placed.kill(level);
        // One tick after the kill, the screen report must show no screen open.
        assertTrue(play.run("tick", "screen").contains("[screen] none"), "nothing more goes into a dead starvy's stomach");
    }

    @Test
    void tamedStarvyFollowsItsOwner() {
        StarvyEntity starvy = (StarvyEntity) summon("adventurermod:starvy", 2, 2);
        for (int i = 0; i < 60 && !starvy.isTame(); i++) {
            play.run("give minecraft:rotten_flesh", "use " + starvy.getId());
        }
        // Empty hand, then the player moves 12 blocks along x; up to 200 ticks for the starvy to
        // come within 3.5.
        play.run("give minecraft:air", "tp 14.5 64 2.5");
        for (int t = 0; t < 200 && starvy.distanceTo(player) > 3.5; t++) {
            play.run("tick");
        }
        assertTrue(starvy.distanceTo(player) <= 3.5, "it walked after its owner: " + starvy.position());
        play.run("tp 0.5 64 0.5");
        starvy.discard();
    }

    @Test
    void undergroundCityGetsFourSpacedDenizensOnItsTuffFloorOnceItsChunkLoads() {
        int x0 = 1600, z0 = 1600; // chunks nobody has loaded yet
        // Registers a structure start in chunk (100, 100), x0 >> 4, with a box 32 by 11 by 32
        // blocks from y 40 to 50.
        level.structureManager().addStart(Identifier.fromNamespaceAndPath("adventurermod", "underground_city"),
                new StructureStart(new Structure() {}, new ChunkPos(x0 >> 4, z0 >> 4), new BoundingBox(x0, 40, z0, x0 + 31, 50, z0 + 31)));
        for (int x = x0; x <= x0 + 31; x++) {
            for (int z = z0; z <= z0 + 31; z++) {
                // A checkered floor at y 40: chiseled tuff bricks where x + z is even, stone
                // elsewhere; each denizen must stand on the tuff.
                level.setBlock(new BlockPos(x, 40, z), (x + z) % 2 == 0 ? Blocks.CHISELED_TUFF_BRICKS.defaultBlockState()
                        : Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // AABB maxima sit one past the box's last block, so it covers blocks x0 to x0+31, 40 to 50
        // and z0 to z0+31.
        AABB city = new AABB(x0, 40, z0, x0 + 32, 51, z0 + 32);
        // None after 99 ticks, four after 2 more.
        play.run("tick 99");
        assertTrue(level.getEntitiesOfClass(DenizenEntity.class, city).isEmpty(), "they come after a delay");
        play.run("tick 2");
        List<DenizenEntity> denizens = level.getEntitiesOfClass(DenizenEntity.class, city);
        assertEquals(4, denizens.size());
        for (DenizenEntity d : denizens) {
            assertTrue(level.getBlockState(d.blockPosition().below()).is(Blocks.CHISELED_TUFF_BRICKS), "standing on tuff " + d.blockPosition());
            // A squared distance of at least 81 puts every pair at least 9 blocks apart.
            assertTrue(denizens.stream().allMatch(o -> o == d || o.distanceToSqr(d) >= 81), "nine blocks apart");
        }
        // 200 further ticks must bring no second batch to the same city.
        play.run("tick 200");
        assertEquals(4, level.getEntitiesOfClass(DenizenEntity.class, city).size(), "one city, one batch");
    }

    @Test
    void provokedDenizenTargetsThePlayerAndCastsItsRolledSpells() {
        DenizenEntity denizen = (DenizenEntity) summon("adventurermod:denizen", 0.5, 12.5);
        List<String> pool = List.of("hell_hole", "gravitational_pillar", "shattering_stomp", "darkness_haze",
                "body_enhancement", "energy_barrier", "vampiric_recovery", "area_healing");
        // An empty-handed attack provokes it.
        play.run("give minecraft:air", "attack " + denizen.getId());
        List<String> cast = new ArrayList<>();
        Vec3 from = player.position();
        // Each tick, every pool spell on cooldown for this denizen at the current server tick
        // counts as cast; the loop stops at the first tick with one, or after 400.
        for (int t = 0; t < 400 && cast.isEmpty(); t++) { // its close-range spells wait until it has walked near
            play.run("tick");
            int now = level.getServer().getTickCount();
            pool.stream().filter(id -> SpellCooldownTracker.isOnCooldown(denizen.getUUID(), id, now)).forEach(cast::add);
            // Health is restored each tick so the spells cannot kill the player before the loop
            // ends.
            player.setHealth(player.getMaxHealth());
        }
        assertSame(player, denizen.getTarget(), "it fights back");
        assertFalse(cast.isEmpty(), "a level " + denizen.getSpawnLevel() + " denizen casts at least one spell");
        denizen.discard();
        // The player returns to where it stood before the fight.
        player.setPos(from);
    }

    @Test
    void modSoundsAreRegistered() {
        for (String id : List.of("nightstalker_drake_roar", "nightstalker_drake_ambient", "nightstalker_drake_hurt",
                "nightstalker_drake_death", "denizen_ambient_1", "denizen_begin_trade", "golden_creeper_spawn",
                "golden_creeper_death")) {
            // Each id must resolve in the sound event registry; the id is the failure message.
            assertNotNull(BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("adventurermod", id)), id);
        }
    }
}
