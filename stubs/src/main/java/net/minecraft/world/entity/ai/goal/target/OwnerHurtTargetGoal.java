// Stand-in for Minecraft's OwnerHurtTargetGoal: a tamed animal targets whatever its owner last attacked.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends OwnerHurtByTargetGoal {
    public OwnerHurtTargetGoal(TamableAnimal tamable) {
        super(tamable);
    }

    @Override
    protected LivingEntity foe(LivingEntity owner) {
        return owner.getLastHurtMob();
    }
}
