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

/**
 * Special attacks for the Nightstalker Drake.
 *
 * <p><strong>Gate:</strong> drake must currently have a living target within
 * 9 blocks. 1-in-60 chance per tick to fire when at least one ability is off
 * cooldown and in range of the target.</p>
 *
 * <p><strong>Abilities (uniform random among the eligible ones):</strong></p>
 * <ul>
 *   <li><b>HORN</b> — hit a target within 6 blocks and launch it upward.
 *       Cooldown 300 ticks.</li>
 *   <li><b>SLAM</b> — if the target is within 9 blocks, ground-slam AOE
 *       around the drake. Cooldown 300 ticks.</li>
 *   <li><b>TAIL_WHIP</b> — full-360° AOE with outward knockback against a
 *       target within 9 blocks. Cooldown 300 ticks.</li>
 * </ul>
 *
 * <p>Durations: horn 15 ticks, slam 20 ticks, tail whip 20 ticks. Damage is
 * applied server-side only; the attacking flags set on the drake drive its
 * animation state.</p>
 */
public class NightstalkerDrakeSpecialAttackGoal extends Goal {

    // ── Timing ────────────────────────────────────────────────────────────
    private static final int HORN_DURATION_TICKS      = 15;
    private static final int SLAM_DURATION_TICKS      = 20;
    private static final int TAIL_WHIP_DURATION_TICKS = 20;

    /** Tick at which HORN damage applies (frame 10 of 0..14). */
    private static final int HORN_IMPACT_TICK      = 10;
    /** Tick at which ground-slam damage applies (frame 17 of 0..19). */
    private static final int SLAM_IMPACT_TICK      = 17;
    /** Tick at which tail-whip damage applies (frame 10 of 0..19). */
    private static final int TAIL_WHIP_IMPACT_TICK = 10;

    // ── Cooldowns ─────────────────────────────────────────────────────────
    /** Cooldown applied to an ability once it finishes. */
    private static final int MIN_COOLDOWN_TICKS = 300;

    // ── Gating ────────────────────────────────────────────────────────────
    /** Maximum target distance at which each ability may start. */
    private static final double HORN_MAX_TRIGGER_RANGE       = 6.0;
    /**
     * Squared once here so range checks compare directly with distanceToSqr without a square root.
     * 6 blocks becomes 36.
     */
    private static final double HORN_MAX_TRIGGER_RANGE_SQR   = HORN_MAX_TRIGGER_RANGE * HORN_MAX_TRIGGER_RANGE;
    private static final double TAIL_WHIP_MAX_TRIGGER_RANGE  = 9.0;
    private static final double TAIL_WHIP_MAX_TRIGGER_RANGE_SQR = TAIL_WHIP_MAX_TRIGGER_RANGE * TAIL_WHIP_MAX_TRIGGER_RANGE;
    /** Chance denominator: 1-in-60 per eligible tick. */
    private static final int TRIGGER_CHANCE_ONE_IN = 60;

    // ── Damage (base values, scaled by the mob tier multiplier) ───────────
    private static final float BASE_HORN_DAMAGE      = 10.0f;
    /** Radius of the slam / tail-whip AOE. */
    private static final double SLAM_RADIUS          = 9.0;
    private static final float BASE_SLAM_DAMAGE      = 22.5f;
    /** Horizontal knockback push applied to mobs caught in the slam / tail whip AOE. */
    private static final double SLAM_KNOCKBACK_STRENGTH = 2.5;
    /** Upward bump so the blast visually lifts targets off the ground. */
    private static final double SLAM_KNOCKBACK_VERTICAL = 0.4;
    /** Number of particles around the slam rim. */
    private static final int SLAM_PARTICLE_RING_COUNT = 72;

    /** Maximum target distance for the slam, both the local AOE and the ranged path. */
    private static final double MAX_SLAM_TRIGGER_RANGE = 9.0;
    private static final double MAX_SLAM_TRIGGER_RANGE_SQR = MAX_SLAM_TRIGGER_RANGE * MAX_SLAM_TRIGGER_RANGE;
    private static final float BASE_SONIC_SLAM_DAMAGE = 22.5f;

    private static final double SONIC_SLAM_KNOCKBACK_STRENGTH = 2.5;
    private static final double SONIC_SLAM_KNOCKBACK_VERTICAL = 0.4;

    private static final float BASE_TAIL_WHIP_DAMAGE = 20.0f;

    /** Vertical launch velocity applied to a horn-hit target. */
    private static final double HORN_LAUNCH_VELOCITY_Y = 2.0;

    private final NightstalkerDrakeEntity drake;
    private Ability activeAbility;
    private int ticksRemaining;
    private boolean impactApplied;
    private LivingEntity attackTarget;

    /** Scales a base damage value by this drake's tier multiplier. */
    private float scaledDamage(float base) {
        // The multiplier is looked up on every hit, so a tier change applies to the next impact. A
        // 1.5 multiplier turns the 10 horn damage into 15.
        return (float) (base * MobTierTracker.getDamageMultiplier(drake.getUUID()));
    }

    private enum Ability { HORN, SLAM, TAIL_WHIP }

    /**
     * Zero means every ability is ready as soon as the drake exists, since tickCount starts at 0.
     */
    private int hornReadyAtTick      = 0;
    private int slamReadyAtTick      = 0;
    private int tailWhipReadyAtTick  = 0;

    public NightstalkerDrakeSpecialAttackGoal(NightstalkerDrakeEntity drake) {
        this.drake = drake;
        // LOOK is not claimed, so tick() re-aims the look control each tick itself. MOVE and JUMP
        // keep movement goals from running while the attack plays.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = drake.getTarget();
        if (target == null || !target.isAlive()) return false;

        double distSqr = drake.distanceToSqr(target);

        // General hard cap: no special attack starts against a target farther
        // than the tail-whip range (the largest of the three).
        if (distSqr > TAIL_WHIP_MAX_TRIGGER_RANGE_SQR) return false;

        // Collect which abilities are currently off cooldown AND whose range
        // gate matches the target's distance. We'll either fire one of these
        // or skip the turn silently.
        List<Ability> available = availableAbilities(distSqr);
        if (available.isEmpty()) return false;

        // 1-in-60 per tick — roughly one activation every 3 seconds of
        // eligible combat.
        if (drake.getRandom().nextInt(TRIGGER_CHANCE_ONE_IN) != 0) return false;

        this.activeAbility = available.get(drake.getRandom().nextInt(available.size()));
        return true;
    }

    /** Returns the ability list that's ready AND in-range for the given target distance. */
    private List<Ability> availableAbilities(double distSqr) {
        List<Ability> out = new ArrayList<>(3);
        int tick = drake.tickCount;
        if (tick >= hornReadyAtTick      && distSqr <= HORN_MAX_TRIGGER_RANGE_SQR)      out.add(Ability.HORN);
        if (tick >= slamReadyAtTick      && distSqr <= MAX_SLAM_TRIGGER_RANGE_SQR)      out.add(Ability.SLAM);
        if (tick >= tailWhipReadyAtTick  && distSqr <= TAIL_WHIP_MAX_TRIGGER_RANGE_SQR) out.add(Ability.TAIL_WHIP);
        return out;
    }

    @Override
    public boolean canContinueToUse() {
        // A dead or missing target ends the animation early, but stop() still runs and still
        // starts that ability's cooldown.
        return ticksRemaining > 0 && attackTarget != null && attackTarget.isAlive();
    }

    @Override
    public void start() {
        // The target is captured once, so a retarget mid-animation does not redirect an attack
        // already under way.
        this.attackTarget = drake.getTarget();
        this.ticksRemaining = durationTicksFor(activeAbility);
        this.impactApplied = false;
        drake.getNavigation().stop();
        switch (activeAbility) {
            case HORN       -> drake.setHornAttacking(true);
            case SLAM       -> drake.setSlamAttacking(true);
            case TAIL_WHIP  -> drake.setTailWhipAttacking(true);
        }
        // Roar cue on any special attack so it reads like a real ability.
        drake.playSound(SoundEvents.RAVAGER_ROAR, 2.0f, drake.getVoicePitch() * 0.9f);
    }

    @Override
    public void stop() {
        // The cooldown counts from when the animation ends, not when it started. A slam stopping
        // at tickCount 1000 becomes ready again at 1300.
        int cooldownEnd = drake.tickCount + MIN_COOLDOWN_TICKS;
        switch (activeAbility) {
            case HORN       -> { drake.setHornAttacking(false);       hornReadyAtTick     = cooldownEnd; }
            case SLAM       -> { drake.setSlamAttacking(false);       slamReadyAtTick     = cooldownEnd; }
            case TAIL_WHIP  -> { drake.setTailWhipAttacking(false);   tailWhipReadyAtTick = cooldownEnd; }
        }
        this.activeAbility = null;
        this.attackTarget  = null;
    }

    @Override
    public void tick() {
        // Decrementing before computing elapsed makes the first tick count as elapsed 1. For HORN
        // (15 ticks), the 10th call leaves ticksRemaining at 5, so elapsed reaches 10 and the
        // impact fires.
        ticksRemaining--;
        // Stopped every tick, not just in start(), so any path set during the animation cannot
        // make the drake slide out of its pose.
        drake.getNavigation().stop();
        if (attackTarget != null) drake.getLookControl().setLookAt(attackTarget, 30f, 30f);

        int duration = durationTicksFor(activeAbility);
        int elapsed  = duration - ticksRemaining;
        int impact   = impactTickFor(activeAbility);
        if (!impactApplied && elapsed >= impact) {
            // Set before the ServerLevel check and never cleared until start(), so the impact
            // resolves at most once per activation even though elapsed >= impact stays true on
            // every later tick.
            impactApplied = true;
            if (drake.level() instanceof ServerLevel serverLevel) {
                if (activeAbility == Ability.SLAM) {
                    // SLAM picks its branch by target distance: a local AOE
                    // within the slam radius, otherwise a ranged sonic boom
                    // within the slam trigger range.
                    LivingEntity t = attackTarget;
                    if (t != null && t.isAlive()) {
                        double dSqr = drake.distanceToSqr(t);
                        // Chooses the branch by the target's distance alone. The AOE then measures
                        // every candidate again from the drake's own position.
                        if (dSqr <= SLAM_RADIUS * SLAM_RADIUS) {
                            applyAoeImpact(serverLevel, scaledDamage(BASE_SLAM_DAMAGE), false);
                        } else if (dSqr <= MAX_SLAM_TRIGGER_RANGE_SQR) {
                            applyRangedSlamImpact(serverLevel, t);
                        }
                    }
                } else {
                    applyImpact(serverLevel, activeAbility);
                }
            }
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    private int durationTicksFor(Ability ability) {
        return switch (ability) {
            case HORN       -> HORN_DURATION_TICKS;
            case SLAM       -> SLAM_DURATION_TICKS;
            case TAIL_WHIP  -> TAIL_WHIP_DURATION_TICKS;
        };
    }

    private int impactTickFor(Ability ability) {
        return switch (ability) {
            case HORN       -> HORN_IMPACT_TICK;
            case SLAM       -> SLAM_IMPACT_TICK;
            case TAIL_WHIP  -> TAIL_WHIP_IMPACT_TICK;
        };
    }

    private void applyImpact(ServerLevel level, Ability ability) {
        switch (ability) {
            case HORN      -> applyHornImpact(level);
            // SLAM's impact is resolved inline in tick() because the target
            // distance determines which branch (local AOE vs. ranged sonic
            // boom) we take — see the inline block in tick().
            case SLAM      -> { throw new IllegalStateException("SLAM impact is special-cased in tick(), not dispatched through applyImpact()"); }
            case TAIL_WHIP -> applyAoeImpact(level, scaledDamage(BASE_TAIL_WHIP_DAMAGE), true);
        }
    }

    /**
     * Single-target horn hit — if the target is still within 6 blocks at
     * impact, deal its horn damage and launch it straight up. If it
     * drifted out of range mid-animation, the horn whiffs (no damage, no
     * launch). The drake never horns its owner.
     */
    private void applyHornImpact(ServerLevel level) {
        LivingEntity t = attackTarget;
        if (t == null || !t.isAlive()) return;
        if (t == drake.getOwner()) return;
        if (drake.isTame() && NightstalkerDrakeEntity.isPassiveEntity(t)) return;
        // Re-checked at impact because the target may have moved during the 10 wind-up ticks.
        if (drake.distanceToSqr(t) > HORN_MAX_TRIGGER_RANGE_SQR) return; // target dodged

        boolean hit = t.hurtServer(level, drake.damageSources().mobAttack(drake), scaledDamage(BASE_HORN_DAMAGE));
        if (!hit) return;
        Vec3 motion = t.getDeltaMovement();
        t.setDeltaMovement(motion.x, HORN_LAUNCH_VELOCITY_Y, motion.z);
        t.resetFallDistance();
        t.push(0, 0, 0); // no sideways knockback — pure vertical launch
        level.playSound(null, t.getX(), t.getY(), t.getZ(),
                SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.0f, 0.9f);
    }

    /**
     * Close-range ground-slam / tail-whip AOE. Hits any living mob within
     * {@link #SLAM_RADIUS} of the drake in full 3D distance. Skips other
     * drakes, the drake's owner and, for tamed drakes, passive mobs.
     */
    private void applyAoeImpact(ServerLevel level, float damage, boolean isTailWhip) {
        Vec3 drakePos = drake.position();
        LivingEntity owner = drake.getOwner();
        double rSqr = SLAM_RADIUS * SLAM_RADIUS;

        AABB box = drake.getBoundingBox().inflate(SLAM_RADIUS);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != drake && e.isAlive());

        for (LivingEntity target : candidates) {
            // Every drake is skipped, wild or tame. Passive mobs are spared only when this drake
            // is tame.
            if (target instanceof NightstalkerDrakeEntity) continue;
            if (target == owner) continue;
            if (drake.isTame() && NightstalkerDrakeEntity.isPassiveEntity(target)) continue;
            // The inflated box is a cube, so this trims its corners down to a true sphere.
            // Distance is feet-to-feet, not box-to-box.
            if (target.position().distanceToSqr(drakePos) > rSqr) continue;

            boolean hit = target.hurtServer(level, drake.damageSources().mobAttack(drake), damage);
            // hurtServer returns false when the damage is rejected, for example invulnerability.
            // Such targets get no knockback or sound.
            if (!hit) continue;
            // Horizontal knockback pushes the target outward from the drake's
            // position (where the blast originated). Light upward bump makes
            // the slam read as "blasts targets backward" instead of just
            // dealing damage in place.
            Vec3 away = target.position().subtract(drakePos);
            // Only horizontal direction is used. Target 3 blocks east and 4 north gives n = (0.6,
            // -0.8) and blast (1.5, 0.4, -2.0).
            double horizLen = Math.sqrt(away.x * away.x + away.z * away.z);
            // A target straight above or below the drake has no horizontal direction, so it is
            // pushed toward +x instead of dividing by near zero.
            double nx = horizLen > 1.0E-4 ? away.x / horizLen : 1.0;
            double nz = horizLen > 1.0E-4 ? away.z / horizLen : 0.0;
            Vec3 blast = new Vec3(nx * SLAM_KNOCKBACK_STRENGTH, SLAM_KNOCKBACK_VERTICAL, nz * SLAM_KNOCKBACK_STRENGTH);
            // Added to the current motion, unlike the horn, which replaces only the vertical
            // component and keeps horizontal motion.
            target.setDeltaMovement(target.getDeltaMovement().add(blast));
            target.resetFallDistance();
            // A zero push leaves velocity unchanged. It is called for its side effect of flagging
            // the entity's motion so the new velocity reaches clients.
            target.push(0, 0, 0);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.0f, isTailWhip ? 1.2f : 0.7f);
        }

        // Visual: a particle ring at the AOE radius — sweep particles for the
        // tail whip, an explosion puff plus CRIT ring for the slam.
        if (isTailWhip) spawnTailWhipParticles(level, drakePos);
        else            spawnSlamParticles(level, drakePos);
    }

    /**
     * Ranged ground-slam (sonic boom) — a single-target hit with the same
     * base damage as the local slam, plus a straight-line particle trail
     * from the drake's eyes to the target.
     */
    private void applyRangedSlamImpact(ServerLevel level, LivingEntity target) {
        if (target == drake.getOwner()) return;
        if (drake.isTame() && NightstalkerDrakeEntity.isPassiveEntity(target)) return;
        // Require line-of-sight — no sonic boom through walls.
        if (!drake.hasLineOfSight(target)) return;

        Vec3 from = drake.getEyePosition();
        Vec3 to   = target.position();
        // Normalized in 3D from the eyes to the target's feet, so the horizontal knockback shrinks
        // when the target is far above or below. The vertical part is always the fixed 0.4.
        Vec3 dir  = to.subtract(from).normalize();

        boolean hit = target.hurtServer(level, drake.damageSources().mobAttack(drake),
                scaledDamage(BASE_SONIC_SLAM_DAMAGE));
        // The trail and sound still play on a rejected hit. They are skipped only by the owner,
        // passive or line-of-sight returns above.
        if (hit) {
            Vec3 knockback = new Vec3(dir.x * SONIC_SLAM_KNOCKBACK_STRENGTH,
                    SONIC_SLAM_KNOCKBACK_VERTICAL,
                    dir.z * SONIC_SLAM_KNOCKBACK_STRENGTH);
            target.setDeltaMovement(target.getDeltaMovement().add(knockback));
            target.resetFallDistance();
            target.push(0, 0, 0);
        }

        // Streak {@link ParticleTypes#SONIC_BOOM} from the drake to the
        // target (step every 1 block).
        double dist = from.distanceTo(to);
        // At least one step, and the loop is inclusive, so an 8.6-block line rounds to 9 steps and
        // sends 10 particles including both endpoints.
        int steps = Math.max(1, (int) Math.round(dist));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.lerp(to, (double) i / steps);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SONIC_BOOM,
                    p.x, p.y, p.z, 1, 0, 0, 0, 0.0);
        }
        // Sonic boom cue — Warden uses this for its own ranged booms.
        level.playSound(null, drake.getX(), drake.getY(), drake.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 3.0f, 1.0f);
    }

    /**
     * Ground-slam visual shockwave. An EXPLOSION_EMITTER particle at the
     * drake's position marks the burst origin, then a ring of {@code CRIT}
     * particles traces the slam footprint at {@link #SLAM_RADIUS}.
     */
    private void spawnSlamParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                center.x, center.y, center.z, 1, 0, 0, 0, 0.0);

        // 72 points put one particle every 5 degrees. At radius 9 that is about 0.79 blocks apart
        // along the rim.
        for (int i = 0; i < SLAM_PARTICLE_RING_COUNT; i++) {
            double angle = 2.0 * Math.PI * i / SLAM_PARTICLE_RING_COUNT;
            double rx = center.x + Math.cos(angle) * SLAM_RADIUS;
            double rz = center.z + Math.sin(angle) * SLAM_RADIUS;
            // Slightly above ground level so the ring isn't hidden by the floor.
            level.sendParticles(ParticleTypes.CRIT,
                    rx, center.y + 0.1, rz, 2, 0.1, 0.0, 0.1, 0.05);
        }
    }

    /**
     * Tail-whip visual burst. A SWEEP_ATTACK particle at the drake marks
     * the tail sweep, followed by a ring of sweep particles at the outer
     * edge so the 360° AOE reads as a full-circle threat.
     */
    private void spawnTailWhipParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                center.x, center.y + 0.5, center.z, 1, 0, 0, 0, 0.0);
        // Shares the slam ring count and radius, so changing either constant changes both visuals.
        for (int i = 0; i < SLAM_PARTICLE_RING_COUNT; i++) {
            double angle = 2.0 * Math.PI * i / SLAM_PARTICLE_RING_COUNT;
            double rx = center.x + Math.cos(angle) * SLAM_RADIUS;
            double rz = center.z + Math.sin(angle) * SLAM_RADIUS;
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    rx, center.y + 0.5, rz, 1, 0, 0, 0, 0.0);
        }
    }
}
