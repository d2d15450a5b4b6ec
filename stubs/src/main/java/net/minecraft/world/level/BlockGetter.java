// Stand-in for Minecraft's BlockGetter: reads blocks, block entities and fluids; traces rays through block shapes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Leaves block, block-entity and fluid reads to the implementer. clip walks the cells along the
 * ray and tests only block shapes, never the fluid shape that the game's clip also checks.
 */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** Walks the ray block by block (in order) and stops on the first box of a block's shape it enters. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(start[a]);
            step[a] = delta[a] > 0 ? 1 : delta[a] < 0 ? -1 : 0;
            tDelta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[a]);
            tMax[a] = step[a] == 0 ? Double.POSITIVE_INFINITY
                    : (step[a] > 0 ? cell[a] + 1 - start[a] : start[a] - cell[a]) * tDelta[a];
        }
        // A ray whose two ends coincide still tests its starting cell. Every step is 0, so the
        // cell is checked once. If that cell is not air and the point lies inside one of its
        // boxes, hitShape returns an inside hit at t = 0, whereas the game's clip returns a miss
        // for such a ray.
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                BlockHitResult hit = hitShape(context.getBlockShape(state, this, pos).toAabbs(), pos, start, delta, step);
                if (hit != null) {
                    return hit;
                }
            }
            int a = tMax[0] <= tMax[1] && tMax[0] <= tMax[2] ? 0 : tMax[1] <= tMax[2] ? 1 : 2;
            if (tMax[a] > 1.0) {
                break;
            }
            cell[a] += step[a];
            tMax[a] += tDelta[a];
        }
        Direction missFace = faceEntered(dominantAxis(delta), step);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private static BlockHitResult hitShape(Iterable<AABB> boxes, BlockPos pos, double[] start, double[] delta, int[] step) {
        double best = Double.POSITIVE_INFINITY;
        int bestAxis = 0;
        for (AABB box : boxes) {
            double[] min = {pos.getX() + box.minX, pos.getY() + box.minY, pos.getZ() + box.minZ};
            double[] max = {pos.getX() + box.maxX, pos.getY() + box.maxY, pos.getZ() + box.maxZ};
            double enter = Double.NEGATIVE_INFINITY;
            double exit = Double.POSITIVE_INFINITY;
            int enterAxis = dominantAxis(delta);
            boolean missed = false;
            for (int a = 0; a < 3 && !missed; a++) {
                if (delta[a] == 0) {
                    missed = start[a] < min[a] || start[a] > max[a];
                    continue;
                }
                double t1 = (min[a] - start[a]) / delta[a];
                double t2 = (max[a] - start[a]) / delta[a];
                double near = Math.min(t1, t2);
                if (near > enter) {
                    enter = near;
                    enterAxis = a;
                }
                exit = Math.min(exit, Math.max(t1, t2));
            }
            if (missed || enter > exit || exit < 0 || enter > 1) {
                continue;
            }
            double t = Math.max(enter, 0);
            if (t < best) {
                best = t;
                bestAxis = enterAxis;
            }
        }
        if (best == Double.POSITIVE_INFINITY) {
            return null;
        }
        Vec3 location = new Vec3(start[0] + delta[0] * best, start[1] + delta[1] * best, start[2] + delta[2] * best);
        return new BlockHitResult(location, faceEntered(bestAxis, step), pos, best == 0);
    }

    private static int dominantAxis(double[] delta) {
        double x = Math.abs(delta[0]), y = Math.abs(delta[1]), z = Math.abs(delta[2]);
        return x >= y && x >= z ? 0 : y >= z ? 1 : 2;
    }

    /** The face a ray moving along {@code axis} comes in through. */
    private static Direction faceEntered(int axis, int[] step) {
        return switch (axis) {
            case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
            default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
