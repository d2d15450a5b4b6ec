// Stand-in for Minecraft's OwnerHurtByTargetGoal: a tamed animal targets whoever last hurt its owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity lastHandled;

    public OwnerHurtByTargetGoal(TamableAnimal tamable) {
        super(tamable);
        this.tamable = tamable;
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (owner == null) {
            return false;
        }
        LivingEntity foe = foe(owner);
        if (foe == null || foe == lastHandled || foe == tamable || !canAttack(foe)) {
            return false;
        }
        targetMob = foe;
        return true;
    }

    /** Whom the owner's fight points at: here whoever last hurt the owner. */
    protected LivingEntity foe(LivingEntity owner) {
        return owner.getLastHurtByMob();
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
