// Stand-in for Minecraft's RandomStrollGoal: now and then heads for a random spot within 10 blocks, on ground.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private Vec3 wanted;

    /** Now and then, when the random spot has ground to stand on (a mob does not stroll off an edge). */
    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.getTarget() != null || mob.getRandom().nextInt(120) != 0) {
            return false;
        }
        // Only a horizontal offset; the game also searches 7 blocks up and down.
        wanted = mob.position().add(mob.getRandom().nextInt(21) - 10, 0, mob.getRandom().nextInt(21) - 10);
        return mob.getNavigation().isStableDestination(BlockPos.containing(wanted));
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
