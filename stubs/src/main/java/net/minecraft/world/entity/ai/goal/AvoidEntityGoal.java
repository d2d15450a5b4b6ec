// Stand-in for Minecraft's AvoidEntityGoal: while an entity of a class is within range, heads away from it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected T toAvoid;
    protected final float maxDist;
    protected final Class<T> avoidClass;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = null;
        double best = maxDist * maxDist;
        for (T e : mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e != mob && e.isAlive() && !(e instanceof net.minecraft.world.entity.player.Player p && (p.isCreative() || p.isSpectator())))) {
            double d = mob.distanceToSqr(e);
            if (d <= best) {
                best = d;
                toAvoid = e;
            }
        }
        return toAvoid != null;
    }

    @Override
    public boolean canContinueToUse() {
        return toAvoid.isAlive() && mob.distanceToSqr(toAvoid) <= maxDist * maxDist;
    }

    @Override
    public void start() {
        Vec3 away = mob.position().subtract(toAvoid.position()).normalize().scale(maxDist);
        double speed = mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier;
        mob.getNavigation().moveTo(mob.getX() + away.x, mob.getY(), mob.getZ() + away.z, speed);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }
}
