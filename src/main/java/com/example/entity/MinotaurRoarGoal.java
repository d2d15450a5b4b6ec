package com.example.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Roar on first sight of a new target: the minotaur stops, faces the target and
 * plays its roar before charging. A target that has already hit the minotaur is
 * not roared at (it charges at once), and the same target is roared at only once.
 */
public class MinotaurRoarGoal extends Goal {

    private static final int ROAR_DURATION_TICKS = 40;
    private static final int MIN_COOLDOWN_TICKS = 200;

    private final MinotaurEntity minotaur;
    private LivingEntity roarTarget;
    private UUID lastRoaredAt;
    private int ticksRemaining;
    private int readyAtTick = 0;

    public MinotaurRoarGoal(MinotaurEntity minotaur) {
        this.minotaur = minotaur;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = this.minotaur.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        if (this.minotaur.tickCount < this.readyAtTick) {
            return false;
        }
        if (target.getUUID().equals(this.lastRoaredAt) || this.minotaur.hasAttackedMeBefore(target)) {
            return false;
        }
        this.roarTarget = target;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.ticksRemaining > 0;
    }

    @Override
    public void start() {
        this.ticksRemaining = ROAR_DURATION_TICKS;
        this.lastRoaredAt = this.roarTarget.getUUID();
        this.minotaur.getNavigation().stop();
        this.minotaur.setRoaring(true);
        this.minotaur.playAmbientSpawnSound();
    }

    @Override
    public void stop() {
        this.minotaur.setRoaring(false);
        this.readyAtTick = this.minotaur.tickCount + MIN_COOLDOWN_TICKS;
        this.roarTarget = null;
    }

    @Override
    public void tick() {
        this.ticksRemaining--;
        this.minotaur.getNavigation().stop();
        if (this.roarTarget != null) {
            this.minotaur.getLookControl().setLookAt(this.roarTarget, 30.0F, 30.0F);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
