// Stand-in for Minecraft's PanicGoal: right after being hurt, runs to a random spot nearby, on ground.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    private Vec3 wanted;

    /** Hurt or burning, with a random spot on ground to run to. */
    @Override
    public boolean canUse() {
        if (mob.hurtTime <= 0 && !mob.isOnFire()) {
            return false;
        }
        wanted = mob.position().add(mob.getRandom().nextInt(11) - 5, 0, mob.getRandom().nextInt(11) - 5);
        return mob.getNavigation().isStableDestination(BlockPos.containing(wanted));
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier);
    }
}
