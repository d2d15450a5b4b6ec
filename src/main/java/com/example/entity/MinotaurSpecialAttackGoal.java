/*
 * Runs a minotaur's two area special attacks: a ground slam that damages and knocks back nearby
 * living entities, and a throw that launches them upward. canUse picks one ability once the target
 * is close enough, that ability is off cooldown and a 1-in-100 roll passes. start then fixes the
 * duration and animation state, tick counts down and applies the impact once at a set tick, and
 * stop starts that ability's cooldown. activeAbility is the state these calls share: canUse sets
 * it, and stop reads it for the cooldown and then clears it.
 */
package com.example.entity;

import com.example.mobs.MobTierTracker;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MinotaurSpecialAttackGoal extends Goal {

    public MinotaurSpecialAttackGoal(MinotaurEntity minotaur) {
        this.minotaur = minotaur;
        // The MOVE and JUMP flags keep the goal selector from running other movement or jump goals
        // while an attack plays out.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    /**
     * Durations are in ticks, and each impact tick below falls about halfway through its attack.
     */
    private static final int SLAM_DURATION_TICKS = 16;
    private static final int THROW_DURATION_TICKS = 15;
    private static final int SLAM_IMPACT_TICK = 8;
    private static final int THROW_IMPACT_TICK = 7;
    /**
     * Applied per ability in stop, so using one ability does not delay the other.
     */
    private static final int MIN_COOLDOWN_TICKS = 400;
    private static final double MAX_TRIGGER_RANGE = 12.0;
    /**
     * Ranges are compared as squares against distanceToSqr to skip a square root; for example, 12
     * blocks becomes 144.
     */
    private static final double MAX_TRIGGER_RANGE_SQR = MAX_TRIGGER_RANGE * MAX_TRIGGER_RANGE;
    private static final double MAX_SLAM_TRIGGER_RANGE = 24.0;
    private static final double MAX_SLAM_TRIGGER_RANGE_SQR = MAX_SLAM_TRIGGER_RANGE * MAX_SLAM_TRIGGER_RANGE;
    /**
     * Once an ability is available, canUse returns true with odds of 1 in this value per call.
     */
    private static final int TRIGGER_CHANCE_ONE_IN = 100;
    private static final double SLAM_RADIUS = 10.0;
    private static final double SLAM_KNOCKBACK_STRENGTH = 2.5;
    private static final double SLAM_KNOCKBACK_VERTICAL = 0.4;
    private static final float BASE_SLAM_DAMAGE = 15.0F;
/**
 * Multiplies a base damage by the multiplier MobTierTracker returns for this minotaur's UUID; with
 * a multiplier of 2.0, the 15 slam damage becomes 30.
 */
private float scaledDamage(float base) {
    return (float)(base * MobTierTracker.getDamageMultiplier(this.minotaur.getUUID()));
}
    private static final double THROW_RADIUS = 10.0;
    private static final double THROW_LAUNCH_VELOCITY_Y = 2.0;

    private enum Ability { SLAM, THROW_UP }

    private final MinotaurEntity minotaur;
    private Ability activeAbility;
    private int ticksRemaining;
    private boolean impactApplied;
    /**
     * Ready ticks are on the minotaur's tickCount clock; starting at zero makes both abilities
     * ready from the first check.
     */
    private int slamReadyAtTick = 0;
    private int throwReadyAtTick = 0;

    @Override
    public boolean canUse() {
        LivingEntity target = this.minotaur.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        double distSqr = this.minotaur.distanceToSqr(target);
        // Outer gate — anything beyond this is too far for either ability.
        if (distSqr > MAX_SLAM_TRIGGER_RANGE_SQR) {
            return false;
        }
        List<Ability> available = availableAbilities(distSqr);
        if (available.isEmpty()) {
            return false;
        }
        // The roll comes after the availability checks and before any field is set, so a failed
        // roll leaves no state behind.
        if (this.minotaur.getRandom().nextInt(TRIGGER_CHANCE_ONE_IN) != 0) {
            return false;
        }
        // When both abilities are available each has an even chance; between 12 and 24 blocks only
        // SLAM can be chosen.
        this.activeAbility = available.get(this.minotaur.getRandom().nextInt(available.size()));
        return true;
    }

    private List<Ability> availableAbilities(double distSqr) {
        List<Ability> available = new ArrayList<>(2);
        int now = this.minotaur.tickCount;
        // SLAM is offered out to 24 blocks, while THROW_UP is offered only within 12.
        if (now >= this.slamReadyAtTick && distSqr <= MAX_SLAM_TRIGGER_RANGE_SQR) {
            available.add(Ability.SLAM);
        }
        if (now >= this.throwReadyAtTick && distSqr <= MAX_TRIGGER_RANGE_SQR) {
            available.add(Ability.THROW_UP);
        }
        return available;
    }

    @Override
    public boolean canContinueToUse() {
        return this.ticksRemaining > 0;
    }

    @Override
    public void start() {
        this.ticksRemaining = this.activeAbility == Ability.SLAM ? SLAM_DURATION_TICKS : THROW_DURATION_TICKS;
        this.impactApplied = false;
        // Stops current pathing so the minotaur stands still during the windup; tick repeats this
        // every tick.
        this.minotaur.getNavigation().stop();
        this.minotaur.setSpecialAttack(this.activeAbility == Ability.SLAM
                ? MinotaurEntity.SpecialAttack.SLAM
                : MinotaurEntity.SpecialAttack.THROW_UP);
        if (this.activeAbility == Ability.SLAM) {
            this.minotaur.playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.0F, this.minotaur.getVoicePitch() * 0.8F);
        } else {
            this.minotaur.playSound(SoundEvents.RAVAGER_ROAR, 2.0F, this.minotaur.getVoicePitch() * 1.1F);
        }
    }

    @Override
    public void stop() {
        this.minotaur.setSpecialAttack(MinotaurEntity.SpecialAttack.NONE);
        // For example, stopping at tickCount 1000 makes the used ability ready again at 1400.
        int cooldownEnd = this.minotaur.tickCount + MIN_COOLDOWN_TICKS;
        if (this.activeAbility == Ability.SLAM) {
            this.slamReadyAtTick = cooldownEnd;
        } else {
            this.throwReadyAtTick = cooldownEnd;
        }
        this.activeAbility = null;
    }

    @Override
    public void tick() {
        // The decrement comes first, so elapsed is 1 on the first tick and the slam lands on the
        // 8th call (ticksRemaining 8); the goal ends when canContinueToUse sees ticksRemaining at
        // 0.
        this.ticksRemaining--;
        this.minotaur.getNavigation().stop();

        int elapsed = (this.activeAbility == Ability.SLAM ? SLAM_DURATION_TICKS : THROW_DURATION_TICKS) - this.ticksRemaining;
        int impactTick = this.activeAbility == Ability.SLAM ? SLAM_IMPACT_TICK : THROW_IMPACT_TICK;
        if (this.impactApplied || elapsed < impactTick) {
            return;
        }
        // Set before the server check and the slam range check, so an impact that is skipped is
        // not retried later in the same attack.
        this.impactApplied = true;
        if (!(this.minotaur.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (this.activeAbility == Ability.SLAM) {
            LivingEntity target = this.minotaur.getTarget();
            if (target == null || !target.isAlive()) {
                return;
            }
            // Re-check at impact in case the target moved out of the slam radius during the windup.
            double distSqr = this.minotaur.distanceToSqr(target);
            // A slam triggered from up to 24 blocks lands only if the target is within 10 blocks
            // at impact; otherwise nothing is hit and no particles appear.
            if (distSqr > SLAM_RADIUS * SLAM_RADIUS) {
                return;
            }
            applySlamImpact(serverLevel);
        } else {
            // The throw has no target check and affects every qualifying entity around the
            // minotaur.
            applyThrowImpact(serverLevel);
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Makes tick run on every game tick, which the tick-counted impact timing depends on.
        return true;
    }

    private void applySlamImpact(ServerLevel level) {
        Vec3 center = this.minotaur.position();
        // The inflated box is a coarse query; the distance check below trims it to a sphere
        // measured from the minotaur's position.
        AABB area = this.minotaur.getBoundingBox().inflate(SLAM_RADIUS);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != this.minotaur && e.isAlive())) {
            if (victim instanceof MinotaurEntity) {
                continue; // don't hit other minotaurs
            }
            double distSqr = victim.position().distanceToSqr(center);
            if (distSqr > SLAM_RADIUS * SLAM_RADIUS) {
                continue;
            }
            // Knockback and sound apply only when hurtServer reports that the damage took effect.
            boolean hurt = victim.hurtServer(level, this.minotaur.damageSources().mobAttack(this.minotaur), scaledDamage(BASE_SLAM_DAMAGE));
            if (hurt) {
                // Knock the victim horizontally away from the minotaur with a small upward lift.
                Vec3 away = victim.position().subtract(center);
                double horizontalDist = Math.sqrt(away.x * away.x + away.z * away.z);
                // Builds a unit horizontal direction. For example, an offset of (3, y, 4) gives a
                // length of 5, a direction of (0.6, 0.8) and a push of (1.5, 0.4, 2.0). A victim
                // almost straight above or below is pushed along +x.
                double dx = horizontalDist > 1.0E-4 ? away.x / horizontalDist : 1.0;
                double dz = horizontalDist > 1.0E-4 ? away.z / horizontalDist : 0.0;
                Vec3 pushVelocity = new Vec3(
                    dx * SLAM_KNOCKBACK_STRENGTH,
                    SLAM_KNOCKBACK_VERTICAL,
                    dz * SLAM_KNOCKBACK_STRENGTH
                );
                
                // The push is added to the victim's current velocity rather than replacing it.
                victim.setDeltaMovement(victim.getDeltaMovement().add(pushVelocity));

                level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.0F, 0.5F);
                
                victim.push(0.0, 0.0, 0.0);
            }
        }
        spawnSlamParticles(level, center);
    }

    private void spawnSlamParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
        // Ring of crit particles marking the slam radius.
        int ring = 24;
        for (int i = 0; i < ring; i++) {
            // Places 24 points spaced 15 degrees apart on the slam radius.
            double angle = (Math.PI * 2.0 / ring) * i;
            double px = center.x + Math.cos(angle) * SLAM_RADIUS;
            double pz = center.z + Math.sin(angle) * SLAM_RADIUS;
            level.sendParticles(ParticleTypes.CRIT, px, center.y + 0.1, pz, 2, 0.1, 0.0, 0.1, 0.05);
        }
    }

    private void applyThrowImpact(ServerLevel level) {
        Vec3 center = this.minotaur.position();
        AABB area = this.minotaur.getBoundingBox().inflate(THROW_RADIUS);

        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != this.minotaur && e.isAlive())) {
            if (victim instanceof MinotaurEntity) {
                continue;
            }
            double distSqr = victim.position().distanceToSqr(center);
            if (distSqr > THROW_RADIUS * THROW_RADIUS) {
                continue;
            }

            // Overwrite the vertical velocity so any downward motion is replaced by the launch.
            Vec3 motion = victim.getDeltaMovement();
            // Horizontal motion is kept; every victim gets the same 2.0 upward speed and takes no
            // damage.
            victim.setDeltaMovement(motion.x, THROW_LAUNCH_VELOCITY_Y, motion.z);
            // hurtMarked flags the entity so the changed velocity is sent to clients, which a
            // player needs in order to actually rise.
            victim.hurtMarked = true;
            
            victim.push(0.0, 0.0, 0.0);
            
            // Fall damage protection
            victim.resetFallDistance();
            
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.0F, 2.0F);
        }

        // Cloud burst around the minotaur.
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 1.0, center.z, 20, 1.0, 0.2, 1.0, 0.05);
    }
}
