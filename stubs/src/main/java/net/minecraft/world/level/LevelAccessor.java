// Stand-in for Minecraft's LevelAccessor: what world code may ask of a level, live or being generated.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Extends only BlockGetter here; the game's LevelAccessor reaches it through reader, entity-getter
 * and tick-access interfaces.
 */
public interface LevelAccessor extends BlockGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    RandomSource getRandom();

    boolean isClientSide();

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    int getMaxLocalRawBrightness(BlockPos pos);

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
}
