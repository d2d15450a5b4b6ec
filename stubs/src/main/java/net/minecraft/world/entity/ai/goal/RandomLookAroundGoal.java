// Stand-in for Minecraft's RandomLookAroundGoal: now and then turns to a random direction.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextFloat() < 0.02f;
    }

    /**
     * Ends at once; the game's goal keeps looking for 20 to 39 ticks.
     */
    @Override
    public boolean canContinueToUse() {
        return false;
    }

    @Override
    public void start() {
        float yaw = mob.getRandom().nextFloat() * 360.0f;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
    }
}
