/*
 * Places one challenger chest by scanning the vertical column through the placement origin for the
 * nearest spot with a sturdy floor and two air blocks of headroom. place walks offsets outward and
 * asks tryPlaceAt at each position. The first acceptance stops the search, and place reports
 * whether any chest was set.
 */
package com.example.worldgen;

import com.example.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class ChallengerChestFeature extends Feature<ChallengerChestConfiguration> {
    public ChallengerChestFeature(Codec<ChallengerChestConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<ChallengerChestConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int searchRange = context.config().searchRange();

        System.out.println("[adventurermod] place() called at " + origin + " searchRange=" + searchRange);

        // At most 2 * searchRange + 1 positions are tried; with searchRange 2 the order is origin,
        // +1, -1, +2, -2, and a range of 0 checks only the origin.
        for (int offset = 0; offset <= searchRange; offset++) {
            // Search outward from the origin, checking above before below at each distance.
            if (offset == 0) {
                if (tryPlaceAt(level, origin)) return true;
            } else {
                if (tryPlaceAt(level, origin.above(offset))) return true;
                if (tryPlaceAt(level, origin.below(offset))) return true;
            }
        }
        return false;
    }

    private boolean tryPlaceAt(WorldGenLevel level, BlockPos pos) {
        BlockPos below = pos.below();

        // The block below must have a sturdy top face; otherwise this height is skipped and the
        // search moves on to the next offset.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            System.out.println("[adventurermod] reject " + pos + " floor not sturdy: " + level.getBlockState(below));
            return false;
        }

        // Require air at the chest position and the block above it.
        if (!level.getBlockState(pos).isAir() ||
                !level.getBlockState(pos.above()).isAir()) {
            System.out.println("[adventurermod] reject " + pos + " not clear: " + level.getBlockState(pos) + " / " + level.getBlockState(pos.above()));
            return false;
        }

        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos, ModBlocks.CHALLENGER_CHEST.defaultBlockState(), 3);
        System.out.println("[adventurermod] PLACED at " + pos);
        return true;
    }
}
