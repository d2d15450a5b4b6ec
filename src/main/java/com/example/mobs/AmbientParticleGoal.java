package com.example.mobs;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI goal that keeps emitting one ambient particle type around a mob, one
 * puff every {@code intervalTicks}. It claims no control flags, so it runs
 * alongside every other goal for as long as the mob is alive.
 */
public class AmbientParticleGoal extends Goal {

    private final Mob mob;
    private final ServerLevel serverLevel;
    private final ParticleOptions particle;
    private final int intervalTicks;
    private int ticksLeft;

    public AmbientParticleGoal(Mob mob, ServerLevel serverLevel, ParticleOptions particle, int intervalTicks) {
        this.mob = mob;
        this.serverLevel = serverLevel;
        this.particle = particle;
        this.intervalTicks = Math.max(1, intervalTicks);
        this.ticksLeft = this.intervalTicks;
        this.setFlags(EnumSet.noneOf(Goal.Flag.class));
    }

    public ParticleOptions getParticle() {
        return this.particle;
    }

    @Override
    public boolean canUse() {
        return this.mob.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return this.mob.isAlive();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (--this.ticksLeft > 0) return;
        this.ticksLeft = this.intervalTicks;
        // A few particles spread over the mob's body.
        this.serverLevel.sendParticles(this.particle,
                this.mob.getX(), this.mob.getY() + this.mob.getBbHeight() * 0.5, this.mob.getZ(),
                2, this.mob.getBbWidth() * 0.4, this.mob.getBbHeight() * 0.3, this.mob.getBbWidth() * 0.4, 0.01);
    }
}
