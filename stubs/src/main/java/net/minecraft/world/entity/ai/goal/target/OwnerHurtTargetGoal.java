// Stand-in for Minecraft's OwnerHurtTargetGoal: a tamed animal targets whatever its owner last attacked.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity lastHandled;

    public OwnerHurtTargetGoal(TamableAnimal tamable) {
        super(tamable);
        this.tamable = tamable;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (owner == null) {
            return false;
        }
        LivingEntity victim = owner.getLastHurtMob();
        if (victim == null || victim == lastHandled || victim == tamable || !canAttack(victim)) {
            return false;
        }
        targetMob = victim;
        return true;
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
