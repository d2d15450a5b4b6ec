package com.example.mobs;

import com.example.entity.DenizenEntity;
import com.example.entity.ModEntityTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/**
 * Spawns denizens inside underground cities. When the chunk holding a
 * city's structure start loads, a spawn job is queued; after a delay the
 * job drops up to four denizens on free floor spots inside the city.
 *
 * <p>Mechanics:
 * <ul>
 *   <li>{@link ServerChunkEvents#CHUNK_LOAD} surfaces every loaded chunk;
 *       we look up the {@code adventurermod:underground_city}
 *       {@link StructureStart} for the chunk and enqueue a spawn job keyed
 *       by the city's bounding box.</li>
 *   <li>{@link ServerTickEvents#END_SERVER_TICK} drains pending jobs after
 *       a short delay so the city blocks have actually been placed.</li>
 *   <li>Floor spots are found by scanning shuffled columns of the bounding
 *       box for a valid floor block with headroom above it.</li>
 * </ul>
 */
public final class DenizenCitySpawner {
    private DenizenCitySpawner() {}

    private static final Identifier STRUCTURE_ID =
        Identifier.fromNamespaceAndPath("adventurermod", "underground_city");

    private static final int DENIZENS_PER_CITY = 4;

    /** Wait this many server ticks after the city appears before we try to
     *  drop denizens in it. */
    private static final int SPAWN_DELAY_TICKS = 100;

    /** How long we'll keep retrying the spawn before giving up on a city
     *  (e.g. chunks unloaded). */
    private static final int MAX_ATTEMPT_TICKS = 1200;

    /** Min distance² between spawned denizens (9 blocks) so they don't
     *  cluster together. */
    private static final double MIN_SPACING_SQR = 81.0;

    /**
     * readyAtTick and giveUpAtTick are absolute server tick counts, fixed when the job is queued.
     */
    private record PendingCity(ServerLevel level, BoundingBox box,
                               int readyAtTick, int giveUpAtTick) {}

    /**
     * Jobs are not deduplicated. Reloading an anchor chunk queues the city again, and only the
     * count check in trySpawn stops extra denizens.
     */
    private static final Deque<PendingCity> PENDING = new ArrayDeque<>();

    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(DenizenCitySpawner::onChunkLoad);
        ServerTickEvents.END_SERVER_TICK.register(DenizenCitySpawner::onServerTick);
    }

    private static void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generating) {
        // Resolves to null when the registry has no such structure, which makes every chunk load a
        // no-op.
        Structure structure = resolveStructure(level);
        if (structure == null) return;
        StructureStart start = chunk.getStartForStructure(structure);
        if (start == null) return;
        if (!start.isValid()) return;
        // Only act on the anchor chunk so we don't enqueue N times per city.
        if (!chunk.getPos().equals(start.getChunkPos())) return;
        // With now at 5000, the job becomes ready at 5100 and is dropped at 6200.
        int now = level.getServer().getTickCount();
        PENDING.add(new PendingCity(level,
            start.getBoundingBox(),
            now + SPAWN_DELAY_TICKS,
            now + MAX_ATTEMPT_TICKS));
    }

    private static Structure resolveStructure(ServerLevel level) {
        return level.registryAccess()
            .lookupOrThrow(Registries.STRUCTURE)
            .get(ResourceKey.create(Registries.STRUCTURE, STRUCTURE_ID))
            .map(Holder::value)
            .orElse(null);
    }

    private static void onServerTick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        int now = server.getTickCount();
        // The size is snapshotted so jobs re-queued during this pass are not visited again in the
        // same tick.
        int batch = PENDING.size();
        for (int i = 0; i < batch; i++) {
            PendingCity pending = PENDING.poll();
            if (pending == null) continue;
            if (now < pending.readyAtTick()) {
                // Not ready yet, so the job goes back to the tail unchanged.
                PENDING.add(pending);
                continue;
            }
            boolean done = trySpawn(pending.level(), pending.box());
            // A failed job retries every tick until its give-up tick. At that point it is dropped
            // even if only some denizens were spawned.
            if (!done && now < pending.giveUpAtTick()) {
                PENDING.add(pending);
            }
        }
    }

    private static boolean trySpawn(ServerLevel level, BoundingBox box) {
        // Skip if a previous attempt already produced our quota — cheap
        // recheck so retries don't duplicate denizens.
        AABB region = new AABB(box.minX(), box.minY(), box.minZ(),
            box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1);
        // The box above adds 1 to each max because BoundingBox maxima are inclusive block
        // coordinates. The count covers denizens now inside, wherever they came from.
        int alreadyPresent = level.getEntitiesOfClass(
            DenizenEntity.class, region).size();
        // With 1 denizen already present, needed is 3.
        int needed = DENIZENS_PER_CITY - alreadyPresent;
        if (needed <= 0) return true;

        List<BlockPos> spots = findFloorSpots(level, box, level.getRandom(), needed);
        for (BlockPos pos : spots) {
            ModEntityTypes.DENIZEN.spawn(level, pos,
                EntitySpawnReason.STRUCTURE);
        }
        // A partial spawn returns false. The next retry recounts and only looks for the shortfall.
        return spots.size() >= needed;
    }

    /**
     * Scan the box's columns on a 2-block grid in random order, take the
     * topmost valid floor in each loaded column, and return up to
     * {@code count} standing spots that are at least
     * {@link #MIN_SPACING_SQR} blocks² apart.
     */
    private static List<BlockPos> findFloorSpots(ServerLevel level, BoundingBox box,
                                                 RandomSource random,
                                                 int count) {
        // Columns step by 2 from the minimum corner. A box spanning 0..9 on both axes gives x and
        // z of 0, 2, 4, 6, 8, so 25 columns. The y of 0 is unused.
        List<BlockPos> columns = new ArrayList<>();
        for (int x = box.minX(); x <= box.maxX(); x += 2) {
            for (int z = box.minZ(); z <= box.maxZ(); z += 2) {
                columns.add(new BlockPos(x, 0, z));
            }
        }
        // The shuffle seed comes from the level's RandomSource, so spot choice follows the level
        // random.
        Collections.shuffle(columns, new Random(random.nextLong()));

        List<BlockPos> found = new ArrayList<>();
        for (BlockPos col : columns) {
            if (found.size() >= count) break;
            // Shifting by 4 turns block coordinates into chunk coordinates. Unloaded columns are
            // skipped, so the scan does not pull chunks in through getBlockState.
            if (!level.hasChunk(col.getX() >> 4, col.getZ() >> 4)) continue;
            // The scan runs top-down, so each column offers only its highest valid floor.
            for (int y = box.maxY(); y >= box.minY(); y--) {
                BlockPos floor = new BlockPos(col.getX(), y, col.getZ());
                if (!isValidFloor(level, floor)) continue;
                BlockPos standingSpot = floor.above();
                // A topmost floor that is too close abandons the whole column. Lower floors in it
                // are never tried.
                if (isTooClose(found, standingSpot)) break;
                found.add(standingSpot);
                break;
            }
        }
        return found;
    }

    private static boolean isValidFloor(ServerLevel level, BlockPos floor) {
        // Denizens only stand on chiseled tuff bricks.
        BlockState floorState = level.getBlockState(floor);
        if (!floorState.is(Blocks.CHISELED_TUFF_BRICKS)) return false;
        // Require two air blocks of headroom above the floor.
        return level.getBlockState(floor.above()).isAir()
            && level.getBlockState(floor.above(2)).isAir();
    }

    private static boolean isTooClose(List<BlockPos> existing, BlockPos candidate) {
        for (BlockPos p : existing) {
            // Strictly less than 81 is rejected, so spots exactly 9 blocks apart are accepted.
            if (p.distSqr(candidate) < MIN_SPACING_SQR) return true;
        }
        return false;
    }
}
