/*
 * Drives the challenger chest through console lines on one started game. Opening it spawns
 * challengers, and killing them turns it into a reward chest. Walking away or waiting 6000 ticks
 * returns it to dormant and removes them. World generation places it on a floor within its search
 * range. The Play, its level and the temp folder are static because the game starts once per JVM,
 * so all tests share one world and each uses its own chest position.
 */
package com.example.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.example.ChallengerChestBlockEntity;
import com.example.ChallengerChestBlockEntity.State;
import com.example.ModBlocks;
import com.example.Play;
import com.example.worldgen.ModFeatures;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The challenger chest: challengers on opening, the reward chest once they fall, a reset on walking away, world generation. */
class ChallengerChestTest {
    @TempDir
    static Path dir;
    static Play play;
    static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        play = new Play(dir);
        level = play.game.player().level();
        play.run("/effect give @s minecraft:resistance 1000 4"); // the challengers hit back: the player outlasts them while the tests wait
    }

    static List<Mob> mobsAround(BlockPos pos) {
        // Collects living mobs in the chest's block box, widened by 5 blocks on every side.
        return level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(5), Mob::isAlive);
    }

    @Test
    void openingSpawnsChallengersWhoseDefeatYieldsTheRewardChest() {
        BlockPos pos = new BlockPos(3, 64, 3);
        play.run("setblock 3 64 3 adventurermod:challenger_chest", "use 3 64 3");
        ChallengerChestBlockEntity chest = (ChallengerChestBlockEntity) level.getBlockEntity(pos);
        assertEquals(State.ACTIVE, chest.getState());
        List<Mob> challengers = mobsAround(pos);
        assertFalse(challengers.isEmpty());
        // After 21 ticks of waiting, the chest stays sealed while its challengers live.
        play.run("tick 21");
        assertSame(ModBlocks.CHALLENGER_CHEST, level.getBlockState(pos).getBlock(), "sealed while they live");

        // The challengers are killed directly, and 21 more ticks let the chest see they have
        // fallen and swap itself for a vanilla chest.
        challengers.forEach(mob -> mob.kill(level));
        play.run("tick 21");
        assertSame(Blocks.CHEST, level.getBlockState(pos).getBlock());
        ChestBlockEntity reward = (ChestBlockEntity) level.getBlockEntity(pos);
        assertEquals(ChallengerChestBlockEntity.REWARD_LOOT_TABLE, reward.getLootTable());
        assertFalse(reward.isEmpty(), "the loot table adventurermod:chests/challenger_chest fills it");
    }

    @Test
    void walkingAwayVoidsTheChallengersAndResetsTheChest() {
        BlockPos pos = new BlockPos(-6, 64, -6);
        play.run("setblock -6 64 -6 adventurermod:challenger_chest", "use -6 64 -6");
        ChallengerChestBlockEntity chest = (ChallengerChestBlockEntity) level.getBlockEntity(pos);
        assertEquals(State.ACTIVE, chest.getState());
        List<Mob> challengers = mobsAround(pos);
        assertFalse(challengers.isEmpty());
        // Teleports 100 blocks away, waits 21 ticks and returns; by then the chest is dormant and
        // every mob captured earlier is removed.
        play.run("tp 100 64 0", "tick 21", "tp 0.5 64 0.5");
        assertEquals(State.DORMANT, chest.getState());
        assertTrue(challengers.stream().allMatch(Mob::isRemoved), "the challengers are gone, wherever they walked");
    }

    @Test
    void anUnbeatenWaveGivesUpAfterFiveMinutes() {
        BlockPos pos = new BlockPos(8, 64, -8);
        play.run("setblock 8 64 -8 adventurermod:challenger_chest", "use 8 64 -8");
        ChallengerChestBlockEntity chest = (ChallengerChestBlockEntity) level.getBlockEntity(pos);
        List<Mob> challengers = mobsAround(pos);
        // 5999 ticks keep the wave active; the next tick, the 6000th, reaches the 5-minute limit
        // at 20 ticks a second.
        play.run("tick 5999");
        assertEquals(State.ACTIVE, chest.getState());
        play.run("tick");
        assertEquals(State.DORMANT, chest.getState(), "6000 ticks: 5 minutes");
        assertTrue(challengers.stream().allMatch(Mob::isRemoved));
    }

    static ConfiguredFeature<?, ?> placedFeature(String name) {
        // Looks up the placed feature by its mod id and returns the configured feature it wraps.
        return level.registryAccess().getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE,
                Identifier.fromNamespaceAndPath("adventurermod", name))).value().feature().value();
    }

    @Test
    void worldGenerationPlacesTheChestOnTheFirstSturdyFloorInRange() {
        // Both placed features the biome modifications name were read at the start, with the configured feature's data.
        ConfiguredFeature<?, ?> cave = placedFeature("challenger_chest_cave");
        // The two configured features are equal, so the cave and surface placements share one
        // configuration.
        assertEquals(cave, placedFeature("challenger_chest_surface"));
        assertSame(ModFeatures.CHALLENGER_CHEST, cave.feature());
        // Stone floor at y 63: from y 66 its search range of 10 finds 64 two blocks down; from y 80, 16 blocks up, it is out of range.
        assertTrue(play.run("/place feature adventurermod:challenger_chest 10 66 -10").contains("commands.place.feature.success"));
        // Placed from y 66, the chest lands at y 64, just above the floor at y 63.
        assertSame(ModBlocks.CHALLENGER_CHEST, level.getBlockState(new BlockPos(10, 64, -10)).getBlock());
        assertTrue(play.run("/place feature adventurermod:challenger_chest 10 80 10").contains("[chat] Failed to place feature"));
        // Placed from y 80, nothing appears, so the spot stays air.
        assertTrue(level.getBlockState(new BlockPos(10, 64, 10)).isAir());
    }
}
