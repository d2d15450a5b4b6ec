// Stand-in for Minecraft's RangedBowAttackGoal: closes in on the target, draws the bow 20 ticks and shoots, then waits; no strafing here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.Items;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;
    private int drawTicks;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() != null && isHoldingBow();
    }

    protected boolean isHoldingBow() {
        return mob.getMainHandItem().is(Items.BOW);
    }

    @Override
    public boolean canContinueToUse() {
        return (canUse() || !mob.getNavigation().isDone()) && isHoldingBow();
    }

    @Override
    public void stop() {
        // The game's start and stop also set whether the mob is aggressive; this one does not.
        seeTime = 0;
        attackTime = -1;
        mob.stopUsingItem();
    }

    /**
     * Every entity is in sight here: once it has seen the target 20 ticks within the attack radius it stands, else it
     * walks to it; it looks at it; a bow drawn 20 ticks shoots at full power, and the next draw starts when the
     * attack interval is over.
     */
    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        seeTime++;
        if (mob.distanceToSqr(target) <= attackRadiusSqr && seeTime >= 20) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(target, speedModifier);
        }
        mob.getLookControl().setLookAt(target, 30.0f, 30.0f);
        if (mob.isUsingItem()) {
            if (++drawTicks >= 20) {
                mob.stopUsingItem();
                mob.performRangedAttack(target, 1.0f);
                attackTime = attackIntervalMin;
            }
        } else if (--attackTime <= 0) {
            mob.startUsingItem(InteractionHand.MAIN_HAND);
            drawTicks = 0;
        }
    }
}
