// Stand-in for Minecraft's SpawnPlacements: each type's placement and spawn rule, kept; natural spawning does not run here.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPredicate<?>> RULES = new HashMap<>();

    private SpawnPlacements() {
    }

    /**
     * Only the rule is stored. The placement type and heightmap arguments are ignored, although
     * the game keeps both.
     */
    public static <T extends Mob> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<T> rule) {
        if (RULES.putIfAbsent(type, rule) != null) {
            throw new IllegalStateException("Spawn placement for " + type.toShortString() + " is already registered");
        }
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }
}
