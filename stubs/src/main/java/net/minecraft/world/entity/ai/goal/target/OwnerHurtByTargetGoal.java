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
        LivingEntity attacker = owner.getLastHurtByMob();
        if (attacker == null || attacker == lastHandled || attacker == tamable || !canAttack(attacker)) {
            return false;
        }
        targetMob = attacker;
        return true;
    }

    @Override
    public void start() {
        lastHandled = targetMob;
        super.start();
    }
}
