/*
 * The leveled-hostile features are driven through console commands and direct calls on one shared
 * server game: levels and tiers from MobTierTracker, health, damage and XP scaling, sync packets,
 * teleport goals, bosses, Generals, army events, powers, mutants, and save and reload. The setup
 * records each MobLevelSyncPacket into synced and each hit the player takes into playerHits, then
 * puts the player at level 10. Helper methods summon mobs and parse their ids, summon one leveled
 * from level 10 with the caster and General chances off, round-trip a mob through a save, and tick
 * until a chosen hit lands. Every config change is restored in a finally block, so later tests see
 * the original chances.
 */
package com.example.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ModItems;
import com.example.Play;
import com.example.entity.MinotaurEntity;
import com.example.network.MobLevelSyncPacket;
import java.nio.file.Path;
import com.example.config.AdventurerModConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.UUID;
import net.minecraft.world.effect.MobEffects;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobLevelsTest {
    @TempDir static Path dir;
    static Play play;
    static ServerPlayer player;
    static ServerLevel level;
    /**
     * This maps an entity's network id to the level last synced for it; a later packet for the
     * same id overwrites the earlier one.
     */
    static final Map<Integer, Integer> synced = new HashMap<>();
    /** Each hit the player took: its source and its damage. */
    static final List<Map.Entry<DamageSource, Float>> playerHits = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        player = play.game.player();
        level = player.level();
        // The large health pool keeps the player alive through hundreds of ticks of hostile hits.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10_000);
        ClientPlayNetworking.standin$observe(MobLevelSyncPacket.TYPE, p -> synced.put(p.entityId(), p.level()));
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, amount, taken, blocked) -> {
            // This keeps the first of the two amounts the event passes, not the second.
            if (entity == player) playerHits.add(Map.entry(source, amount));
        });
        play.run("/adventurer set level Player 10");
        player.setHealth(player.getMaxHealth()); // hostiles now hit: a player this strong starts whole
    }

    static Mob summon(String id, double x) {
        return summon(id, x, 0.5);
    }

    static Mob summon(String id, double x, double z) {
        String out = play.run("summon " + id + " " + x + " 64 " + z);
        // The greedy (?s).* skips everything up to the last " as <digits>", even across lines:
        // "Summoned Zombie as 42" yields 42. Without a match the string is left unchanged and
        // parseInt throws.
        return (Mob) level.getEntity(Integer.parseInt(out.trim().replaceAll("(?s).* as (\\d+).*", "$1")));
    }

    /**
     * Summons a mob levelled from the level-10 player, but never a General or a caster (whose spells would move the
     * player); then the player is back at level 0, to take its hits as it took a level-0 mob's.
     */
    static Mob summonLevelled(String id, double x, double z) {
        var scaling = AdventurerModConfig.INSTANCE.mobScaling;
        float casters = scaling.spellcasterChance, generals = scaling.generalChance;
        // Both chances are zeroed before the summon so the mob can be neither a caster nor a
        // General.
        scaling.spellcasterChance = scaling.generalChance = 0F;
        play.run("/adventurer set level Player 10");
        try {
            return summon(id, x, z);
        } finally {
            scaling.spellcasterChance = casters;
            scaling.generalChance = generals;
            // Level 0 is restored even when the summon throws, so a failure cannot leave the
            // player at level 10.
            play.run("/adventurer set level Player 0");
        }
    }

    /** The mob's chunk unloads and loads again, as in the game: it is saved and removed, and a new one read from the save is added. */
    static Mob reload(Mob mob) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // saveWithoutId leaves out the type id, so the new entity is created from the old one's
        // type below.
        mob.saveWithoutId(output);
        // The old mob is removed before the copy is added, so two entities with one UUID never
        // coexist. Removing fires ENTITY_UNLOAD, and adding fires ENTITY_LOAD.
        level.removeEntity(mob);
        Mob again = (Mob) mob.getType().create(level, EntitySpawnReason.LOAD);
        again.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
        level.addFreshEntity(again);
        return again;
    }

    static int count(Class<?> type) {
        int n = 0;
        // Only living instances count, so entities that are dead but still listed are skipped.
        for (var e : level.getAllEntities()) if (type.isInstance(e) && e.isAlive()) n++;
        return n;
    }

    /** A clear field: the hostiles earlier tests left (armies, a Wither's skeletons) go. */
    static void clearHostiles() {
        // Every Enemy is discarded, whatever its level or origin.
        level.getAllEntities().forEach(e -> { if (e instanceof Enemy) e.discard(); });
    }

    /** Ticks (at most 300) until the player takes a hit whose direct source passes; that hit's damage. */
    static float nextHit(java.util.function.Predicate<net.minecraft.world.entity.Entity> direct) {
        for (int t = 0; t < 300; t++) {
            // The size is recorded before each tick, so only hits from that tick are tested, and
            // hits taken before the call are never returned.
            int seen = playerHits.size();
            play.run("tick");
            for (var hit : playerHits.subList(seen, playerHits.size())) {
                // getDirectEntity can be null for hits without an entity, so predicates must
                // accept null; the instanceof and == tests used here do.
                if (direct.test(hit.getKey().getDirectEntity())) return hit.getValue();
            }
        }
        throw new AssertionError("no such hit in 300 ticks");
    }

    @Test
    void spawnedHostilesAreLeveledSyncedTeleportAndPayScaledXp() {
        // Landings are rounded to whole blocks, so one 5 blocks off on a diagonal is (4, 4), √32 away: stone two high
        // there leaves the player's block (0, 0) only the landings within 5.5.
        play.run("tp 0.5 64 0.5");
        // x and z each take -4 and 4, giving the four diagonal corners, each blocked at y 64 and
        // 65.
        for (int x = -4; x <= 4; x += 8) {
            for (int z = -4; z <= 4; z += 8) play.run("setblock " + x + " 64 " + z + " minecraft:stone", "setblock " + x + " 65 " + z + " minecraft:stone");
        }
        Mob zombie = summonLevelled("minecraft:zombie", 8.5, 0.5); // a General would walk up to the player, creative or not
        // summonLevelled left the player at level 0; the level-10 player is restored for the
        // checks that follow.
        play.run("/adventurer set level Player 10");
        int mobLevel = MobTierTracker.getLevel(zombie.getUUID());
        assertTrue(mobLevel >= 2, "a level-10 player meets leveled mobs: " + mobLevel);
        assertTrue(zombie.getMaxHealth() > 20.0F, "scaled health");
        assertTrue(MobTierTracker.getDamageMultiplier(zombie.getUUID()) > 1.0);
        assertEquals(mobLevel, synced.get(zombie.getId()), "the client is told the level");
        assertTrue(MobGoalHelper.getTeleportGoal(zombie).isPresent());

        player.getAbilities().instabuild = true; // a creative player is no target: it does not walk to the player
        // The 401 ticks give the teleport goal time to fire while the zombie ignores the creative
        // player.
        play.run("tick 401");
        player.getAbilities().instabuild = false;
        double d = zombie.distanceTo(player);
        // A landing within the 3.5 to 5.5 range fits one of the open spots on the ring of blocks
        // set up at the start.
        assertTrue(d >= 3.5 && d <= 5.5, "it teleported next to the player: " + d);

        int orbs = count(ExperienceOrb.class);
        // The 100,000 damage kills the zombie in one hit, as a player attack, so a kill is
        // credited.
        zombie.hurtServer(level, level.damageSources().playerAttack(player), 100_000);
        assertTrue(count(ExperienceOrb.class) > orbs, "bonus XP for a leveled kill");
    }

    @Test
    void aWitherIsScaledAsABossAndSummonsWitherSkeletonsOnceNoLongerInvulnerable() {
        WitherBoss wither = (WitherBoss) summon("minecraft:wither", -6.5);
        assertEquals(AdventurerModConfig.INSTANCE.mobScaling.witherBossLevel, MobTierTracker.getLevel(wither.getUUID()),
                "a boss's fixed level, not the level-10 player's");
        assertTrue(wither.getMaxHealth() > 20.0F, "scaled health");
        // A vanilla Wither spends this invulnerable spell before acting, and the 400 ticks below
        // outlast it.
        wither.makeInvulnerable(); // as when built from soul sand and skulls: 220 ticks
        int skeletons = count(WitherSkeleton.class);
        play.run("tick 400");
        assertEquals(skeletons + 3, count(WitherSkeleton.class), "three come on its 400th tick, its invulnerability over");
        // Discarding the Wither keeps it from attacking during later tests.
        wither.discard();
    }

    @Test
    void aMinotaurEggUsedOnTheFloorSpawnsALeveledMinotaurOnTheClickedFace() {
        // Using the egg on the top face of block (12, 63, -6) places the minotaur in the block
        // above.
        play.run("give adventurermod:minotaur_spawn_egg 2", "use 12 63 -6");
        assertEquals(1, player.getMainHandItem().getCount(), "one egg is used up");
        Mob minotaur = level.getEntitiesOfClass(MinotaurEntity.class, new AABB(new BlockPos(12, 64, -6))).get(0);
        // A spawn centred on block x 12 but at the block's edge on z gives 12.5 and −6 + 0.5 =
        // −5.5.
        assertEquals(new Vec3(12.5, 64, -5.5), minotaur.position());
        int mobLevel = MobTierTracker.getLevel(minotaur.getUUID());
        assertTrue(mobLevel >= 2, "loaded as a summoned one, it meets the level-10 player's level: " + mobLevel);
        assertEquals(mobLevel, synced.get(minotaur.getId()));
        minotaur.discard();
    }

    @Test
    void generalsDropTheirRewardsAndEventsBringArmies() {
        Mob zombie = summon("minecraft:zombie", 3.5);
        play.run("/adventurer trigger general Player " + zombie.getUUID());
        assertTrue(MobTierTracker.isGeneral(zombie.getUUID()));
        zombie.hurtServer(level, level.damageSources().playerAttack(player), 100_000);
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(ModItems.EMERALD_COIN)),
                "a General always drops an emerald coin");

        // Counts are taken before the triggers, so each army only has to add at least one of its
        // kind.
        int minotaurs = count(MinotaurEntity.class), zombies = count(Zombie.class), endermen = count(EnderMan.class);
        play.run("/adventurer trigger horde Player", "/adventurer trigger zombiearmy Player", "/adventurer trigger endermanarmy Player");
        assertTrue(count(MinotaurEntity.class) > minotaurs);
        assertTrue(count(Zombie.class) > zombies);
        assertTrue(count(EnderMan.class) > endermen);
    }

    @Test
    void forcedPowersAndMutantsShapeEachSpawnedHostileAndPowersHitTheirVictims() {
        var scaling = AdventurerModConfig.INSTANCE.mobScaling;
        // The array is cloned because Arrays.fill overwrites it in place; the clone is assigned
        // back afterwards.
        float[] noPower = scaling.noPowerChanceByLevel.clone();
        float mutantChance = scaling.mutantChance, casters = scaling.spellcasterChance, generals = scaling.generalChance;
        Arrays.fill(scaling.noPowerChanceByLevel, 0F);
        scaling.mutantChance = 1F;
        scaling.spellcasterChance = scaling.generalChance = 0F; // no spell delays the burner's hit
        Map<MobPower, Mob> byPower = new EnumMap<>(MobPower.class);
        try {
            // The loop stops after 80 zombies or once four powers have been seen. i % 8 spreads
            // the spawns over x 20.5 to 27.5.
            for (int i = 0; i < 80 && byPower.size() < 4; i++) {
                Mob zombie = summon("minecraft:zombie", 20.5 + i % 8);
                UUID id = zombie.getUUID();
                int mobLevel = MobTierTracker.getLevel(id);
                // The tier follows the level in three bands: levels up to 3 give tier 1, up to 6
                // give tier 2, and higher levels give tier 3, so level 5 is tier 2.
                assertEquals(mobLevel <= 3 ? 1 : mobLevel <= 6 ? 2 : 3, MobTierTracker.getTier(id), "tier of level " + mobLevel);
                assertTrue(MobTierTracker.isMutant(id), "a level " + mobLevel + " hostile rolled as mutant");
                // putIfAbsent keeps the first zombie seen with each power.
                byPower.putIfAbsent(MobTierTracker.getPower(id), zombie);
            }
        } finally {
            scaling.noPowerChanceByLevel = noPower;
            scaling.mutantChance = mutantChance;
            scaling.spellcasterChance = casters;
            scaling.generalChance = generals;
        }
        assertEquals(4, byPower.size(), "every spawned hostile got a power: " + byPower.keySet());
        Mob tank = byPower.get(MobPower.TANK), runner = byPower.get(MobPower.RUNNER);
        assertTrue(tank.getAttributeValue(Attributes.SCALE) > runner.getAttributeValue(Attributes.SCALE), "a tank is bigger than a runner");
        assertTrue(runner.getAttributeValue(Attributes.MOVEMENT_SPEED) > tank.getAttributeValue(Attributes.MOVEMENT_SPEED));

        // Its chunk unloads and loads again: the tank keeps the level, power and health it was saved with, and its goals.
        tank.setHealth(tank.getHealth() - 5);
        List<Object> saved = List.of(MobTierTracker.getLevel(tank.getUUID()), tank.getHealth(), tank.getMaxHealth(), tank.getScale());
        Mob reloaded = reload(tank);
        assertEquals(saved, List.of(MobTierTracker.getLevel(reloaded.getUUID()), reloaded.getHealth(), reloaded.getMaxHealth(), reloaded.getScale()));
        assertTrue(MobGoalHelper.getTeleportGoal(reloaded).isPresent());

        // Clearing the hurt cooldown makes sure this 1-damage hit is applied, so the power's
        // effect can trigger.
        player.invulnerableTime = 0;
        player.hurtServer(level, level.damageSources().mobAttack(byPower.get(MobPower.FROZEN)), 1.0F);
        assertTrue(player.hasEffect(MobEffects.SLOWNESS), "a frozen one slows it");

        Mob burner = byPower.get(MobPower.BURNER);
        // Other hostiles are discarded so that only the burner is left to reach the player while
        // nextHit ticks.
        level.getAllEntities().forEach(e -> { if (e instanceof Enemy && e != burner) e.discard(); });
        play.run("tp 0.5 64 0.5");
        burner.teleportTo(0.5, 64, 2.5); // on the floor, 2 blocks from the player
        player.clearFire();
        nextHit(e -> e == burner);
        // At least 99 ticks of fire remain after the hit.
        assertTrue(player.getRemainingFireTicks() >= 99, "a burner's hit sets its victim on fire");
        burner.discard();
        // The fire is put out so that later tests' hits are not mixed with burn damage.
        player.clearFire();
    }

    @Test
    void aLevelledSkeletonsArrowHurtsMoreThanALevelZeroOnes() {
        clearHostiles();
        play.run("tp 0.5 64 0.5", "/adventurer set level Player 0");
        Mob plain = summon("minecraft:skeleton", -7.5);
        // Only the arrow's owner identifies the skeleton here, because the arrow is the hit's
        // direct entity.
        float plainArrow = nextHit(e -> e instanceof AbstractArrow a && a.getOwner() == plain);
        plain.discard();
        Mob levelled = summonLevelled("minecraft:skeleton", 8.5, 0.5);
        assertTrue(MobTierTracker.getDamageMultiplier(levelled.getUUID()) > 1.0);
        float levelledArrow = nextHit(e -> e instanceof AbstractArrow a && a.getOwner() == levelled);
        levelled.discard();
        // The level-10 player, assumed by the other tests, is restored.
        play.run("/adventurer set level Player 10");
        assertTrue(levelledArrow > 2 * plainArrow, "its arrows carry its damage multiplier: " + levelledArrow + " against " + plainArrow);
    }

    @Test
    void aChargedCreepersBlastHurtsMoreThanAPlainOnes() {
        clearHostiles();
        // The blast happens at z -9.5 so its crater is away from where the other tests' mobs walk.
        play.run("tp 0.5 64 -9.5", "/adventurer set level Player 0"); // its craters away from where the others walk
        Creeper plain = (Creeper) summon("minecraft:creeper", 2.5, -9.5);
        float plainBlast = nextHit(e -> e == plain);
        assertTrue(plain.isRemoved(), "it blew itself up");
        var scaling = AdventurerModConfig.INSTANCE.mobScaling;
        float chance = scaling.chargedCreeperChance;
        // A chance of 1 makes the next creeper spawn charged, as long as its level allows it.
        scaling.chargedCreeperChance = 1F;
        Creeper charged;
        try {
            charged = (Creeper) summonLevelled("minecraft:creeper", -1.5, -9.5); // as far, beside the crater
        } finally {
            scaling.chargedCreeperChance = chance;
        }
        assertTrue(charged.isPowered() && !plain.isPowered(), "a level 8+ creeper rolls charged");
        // The charged creeper stands 2 blocks from the player, as the plain one did, so the two
        // blasts are compared at the same distance.
        float chargedBlast = nextHit(e -> e == charged);
        play.run("/adventurer set level Player 10", "tp 0.5 64 0.5");
        assertTrue(chargedBlast > plainBlast, "a charged creeper's blast is twice as big: " + chargedBlast + " against " + plainBlast);
    }
}
