// Stand-in for Minecraft's FollowOwnerGoal: a tamed animal heads for its owner when farther than startDistance.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private LivingEntity owner;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        owner = tamable.getOwner();
        return owner != null && !owner.isSpectator() && !tamable.isPassenger()
                && tamable.distanceToSqr(owner) >= startDistance * startDistance;
    }

    @Override
    public boolean canContinueToUse() {
        return owner.isAlive() && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void stop() {
        owner = null;
        tamable.getNavigation().stop();
    }

    @Override
    public void tick() {
        // Only walks toward the owner. The game's goal teleports the animal beside its owner once
        // it is 12 or more blocks away, and it does not start while the animal is sitting or
        // leashed.
        tamable.getLookControl().setLookAt(owner, 10.0f, 40.0f);
        tamable.getNavigation().moveTo(owner, speedModifier);
    }
}
