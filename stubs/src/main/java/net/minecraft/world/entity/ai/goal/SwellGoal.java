// Stand-in for Minecraft's SwellGoal: a creeper within 3 blocks of its target stops and swells while it stays within 7.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

public class SwellGoal extends Goal {
    private final Creeper creeper;
    private LivingEntity target;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = creeper.getTarget();
        return creeper.getSwellDir() > 0 || target != null && creeper.distanceToSqr(target) < 9.0;
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
        target = creeper.getTarget();
    }

    @Override
    public void stop() {
        target = null;
    }

    /** Every entity is in sight here. */
    @Override
    public void tick() {
        creeper.setSwellDir(target == null || creeper.distanceToSqr(target) > 49.0 ? -1 : 1);
    }
}
