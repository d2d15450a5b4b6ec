package com.example.mobs;

import com.example.spells.BodyEnhancementSpell;
import com.example.spells.DarknessHazeSpell;
import com.example.spells.EnergyBarrierSpell;
import com.example.spells.GravitationalPillarSpell;
import com.example.spells.HellHoleSpell;
import com.example.spells.MobCasterContext;
import com.example.spells.ShatteringStompSpell;
import com.example.spells.Spell;
import com.example.spells.SpellCooldownTracker;
import com.example.spells.VampiricRecoverySpell;
import com.example.spells.WindForceSpell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Spell-casting AI for mobs.
 *
 * <p>While the mob has a living target, each {@link #tick()} filters this
 * mob's assigned spells to the ones that are "wanted" given current
 * distance/target/state, and tries them in random order. The shared
 * {@link SpellCooldownTracker} is consulted first — a per-mob, per-spell
 * cooldown gate — and on a successful cast the same tracker records a fresh
 * cooldown. A 20-tick gap between casts keeps mobs from firing back-to-back.
 * A mob only ever casts spells from its own assigned subset.
 *
 * <p>The spell pool is split by how each effect picks its target:
 * <ul>
 *   <li><b>Close-range</b> — wanted within {@link #CLOSE_RANGE} blocks of
 *       the target. Pool: Wind Force, Shattering Stomp, Darkness Haze.</li>
 *   <li><b>Terrain-targeted</b> — Hell Hole and Gravitational Pillar, wanted
 *       within {@link #TERRAIN_SPELL_RANGE} blocks with line-of-sight to the
 *       target.</li>
 *   <li><b>Self-targeted</b> — wanted only when a defensive trigger is active:
 *       Vampiric Recovery when {@code health &lt; 60% max},
 *       Body of Enhancement when the mob does not already have
 *       {@link MobEffects#STRENGTH}, Energy Barrier when the mob was hurt
 *       within the last {@link #ENERGY_BARRIER_REACT_WINDOW_TICKS} ticks
 *       (see {@link RecentHitTracker}).
 *   </li>
 * </ul>
 */
public class MobSpellAttackGoal extends Goal {

    /**
     * Radius in blocks for close-range spells. It is compared against squared distance, so the
     * effective test is distSqr <= 49.
     */
    private static final double CLOSE_RANGE = 7.0;
    /** Max range, in blocks, for the terrain-targeted spells. */
    private static final double TERRAIN_SPELL_RANGE = 20.0;
    /** 10 seconds at 20 TPS — per-spell cooldown applied on every successful cast. */
    private static final int MOB_SPELL_COOLDOWN_TICKS = 200;
    /** Minimum spacing between any two casts from this mob, regardless of spell. */
    private static final int MIN_CAST_GAP_TICKS = 20;
    /** How recently the mob must have been hurt for Energy Barrier to count as "reactive". */
    private static final int ENERGY_BARRIER_REACT_WINDOW_TICKS = 40;

    /**
     * Every mob's goal shares one instance of each spell, so per-mob state reaches a cast only
     * through the MobCasterContext argument.
     */
    private static final Spell[] SPELL_POOL = {
        new WindForceSpell(),
        new ShatteringStompSpell(),
        new DarknessHazeSpell(),
        new HellHoleSpell(),
        new EnergyBarrierSpell(),
        new GravitationalPillarSpell(),
        new VampiricRecoverySpell(),
        new BodyEnhancementSpell()
    };

    private static final float VAMPIRIC_RECOVERY_HEALTH_FRACTION = 0.6f;

    private final Mob mob;
    private final MobCasterContext caster;
    /** This mob's randomly-assigned subset of {@link #SPELL_POOL} (immutable; >= 1). */
    private final List<Spell> assignedSpells;
    /** Far in the past so the first cast check isn't blocked by the gap. */
    private int lastCastTick = -1073741824;

    public MobSpellAttackGoal(Mob mob, int magicTier, int spellCount) {
        this.mob = mob;
        this.caster = new MobCasterContext(mob, magicTier);
        // The loadout is fixed at construction from the mob's own random stream and never changes
        // afterwards.
        this.assignedSpells = pickRandomSpells(mob.getRandom(), spellCount);
        // With no flags, this goal runs alongside movement, look and target goals without taking
        // control from them.
        this.setFlags(EnumSet.noneOf(Goal.Flag.class));
    }

    /**
     * Selects a random non-empty subset of {@link #SPELL_POOL} of size
     * {@code count} (clamped to 1..pool size). A mob therefore only ever
     * "knows" these spells and never casts spells outside its loadout.
     */
    private static List<Spell> pickRandomSpells(RandomSource random, int count) {
        List<Spell> pool = new ArrayList<>(List.of(SPELL_POOL));
        // Collections.shuffle needs a java.util.Random, so one is seeded from the mob's
        // RandomSource to keep the result tied to the mob's randomness.
        Collections.shuffle(pool, new Random(random.nextLong()));
        // Clamp examples: a count of 0 or below gives 1, and a count of 12 gives 8, the pool size.
        int n = Math.max(1, Math.min(count, pool.size()));
        // The copy detaches the result from the shuffled list; subList alone would be a view of
        // it.
        return List.copyOf(pool.subList(0, n));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        // Server tick count is the same clock that RecentHitTracker records, so the hit-window
        // comparison is consistent.
        int now = mob.level().getServer().getTickCount();
        // Global gap between any two casts — prevents back-to-back firing
        // even when several spells are off cooldown at the same time.
        if (now - lastCastTick < MIN_CAST_GAP_TICKS) return;

        // Squared distance avoids a square root; every range below is squared before it is
        // compared.
        double distSqr = mob.distanceToSqr(target);
        List<Spell> wanted = new ArrayList<>();
        for (Spell spell : assignedSpells) {
            boolean shouldCast;
            // Branch order matters. The self-targeted spells are matched by type first, and any
            // spell not named here falls through to the close-range rule.
            if (spell instanceof VampiricRecoverySpell) {
                // Vampiric Recovery: health below 60%.
                shouldCast = mob.getHealth() < mob.getMaxHealth() * VAMPIRIC_RECOVERY_HEALTH_FRACTION;
            } else if (spell instanceof BodyEnhancementSpell) {
                // Body of Enhancement: only while not already Strengthened.
                shouldCast = !mob.hasEffect(MobEffects.STRENGTH);
            } else if (spell instanceof EnergyBarrierSpell) {
                // Energy Barrier: only when the mob was hurt recently (see RecentHitTracker).
                shouldCast = RecentHitTracker.wasHitRecently(mob, ENERGY_BARRIER_REACT_WINDOW_TICKS);
            } else if (spell instanceof HellHoleSpell || spell instanceof GravitationalPillarSpell) {
                // Terrain-targeted spells: only in range with line-of-sight to the target.
                shouldCast = distSqr <= TERRAIN_SPELL_RANGE * TERRAIN_SPELL_RANGE
                        && mob.hasLineOfSight(target);
            } else {
                // Close-range spells: only worth casting in melee-ish range.
                shouldCast = distSqr <= CLOSE_RANGE * CLOSE_RANGE;
            }
            if (shouldCast) wanted.add(spell);
        }

        if (wanted.isEmpty()) return;

        // Try wanted spells in random order — the first one off cooldown casts.
        List<Spell> shuffled = new ArrayList<>(wanted);
        // A fresh Random each tick, seeded from the mob, gives a new order without holding extra
        // state.
        Collections.shuffle(shuffled, new Random(mob.getRandom().nextLong()));

        for (Spell spell : shuffled) {
            // At most one spell is cast per tick; the loop stops at the first cast that succeeds.
            if (tryCast(spell, now)) return;
        }
    }

    private boolean tryCast(Spell spell, int currentTick) {
        // The cooldown is keyed by mob UUID and spell id, so it follows the mob rather than this
        // goal instance.
        if (SpellCooldownTracker.isOnCooldown(mob.getUUID(), spell.id(), currentTick)) {
            return false;
        }
        spell.cast(caster);
        // Cooldown and gap are recorded only after cast returns. If cast throws, neither is set.
        SpellCooldownTracker.startCooldown(mob.getUUID(), spell.id(), currentTick, MOB_SPELL_COOLDOWN_TICKS);
        lastCastTick = currentTick;
        return true;
    }
}
