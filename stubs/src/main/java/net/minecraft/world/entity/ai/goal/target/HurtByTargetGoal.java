// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Targets the last attacker unless ignored; unlike Minecraft's, it needs no fresh hurt to
 * retarget.
 */
public class HurtByTargetGoal extends TargetGoal {
    private final List<Class<?>> toIgnoreDamage;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = List.of(toIgnoreDamage);
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || attacker == mob.getTarget() || !canAttack(attacker)) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) {
                return false;
            }
        }
        targetMob = attacker;
        return true;
    }
}
