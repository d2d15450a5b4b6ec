// Stand-in for Minecraft's PathNavigation: the place or entity a mob heads for, walked to in a straight line; no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private double speedModifier;
    private Vec3 stuckCheckPos;
    private int stuckCheckTick;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        if (target == null) {
            stuckCheckPos = mob.position();
            stuckCheckTick = mob.tickCount;
        }
        target = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    /** A place a mob can stand: a solid block under it. */
    public boolean isStableDestination(BlockPos pos) {
        return mob.level().getBlockState(pos.below()).isSolid();
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }

    /**
     * Each tick the move control is sent toward the place, until the mob is there (within half its width across,
     * or 0.75 less that for a narrow mob, as the game reaches a path's last node) or, as the game's stuck check
     * finds, it got less than 1.5 blocks in 100 ticks.
     */
    public void tick() {
        if (target == null) {
            return;
        }
        double reach = mob.getBbWidth() > 0.75f ? mob.getBbWidth() / 2.0 : 0.75 - mob.getBbWidth() / 2.0;
        if (Math.abs(target.x - mob.getX()) < reach && Math.abs(target.z - mob.getZ()) < reach) {
            stop();
            return;
        }
        if (mob.tickCount - stuckCheckTick >= 100) {
            if (mob.position().distanceToSqr(stuckCheckPos) < 2.25) {
                stop();
                return;
            }
            stuckCheckPos = mob.position();
            stuckCheckTick = mob.tickCount;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
