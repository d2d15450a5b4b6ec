// Stand-in for Minecraft's AvoidEntityGoal: while an entity of a class is within range, heads away from it to a spot on ground as far again.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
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
    private Vec3 wanted;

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
        if (toAvoid == null) {
            return false;
        }
        Vec3 away = mob.position().subtract(toAvoid.position()).multiply(1, 0, 1).normalize().scale(maxDist);
        wanted = mob.position().add(away);
        return mob.getNavigation().isStableDestination(BlockPos.containing(wanted));
    }

    /** Until it is at the spot it fled to; then, if the entity is still near, it flees again. */
    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        double speed = mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier;
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speed);
    }

    @Override
    public void stop() {
        toAvoid = null;
    }
}
