package com.example.mobs;

import com.example.entity.DenizenEntity;
import com.example.spells.AreaHealingSpell;
import com.example.spells.BodyEnhancementSpell;
import com.example.spells.DarknessHazeSpell;
import com.example.spells.EnergyBarrierSpell;
import com.example.spells.GravitationalPillarSpell;
import com.example.spells.HellHoleSpell;
import com.example.spells.MobCasterContext;
import com.example.spells.ShatteringStompSpell;
import com.example.spells.Spell;
import com.example.spells.SpellCooldownTracker;
import com.example.spells.SpellRaycast;
import com.example.spells.VampiricRecoverySpell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Combat goal for denizens: chases the target, melees at close range and
 * casts spells from a randomly rolled subset of the spell pool. The number
 * of spells (0 to 4) depends on the denizen's level and is rolled once, the
 * first time the goal starts.
 *
 * <p>Auto-trigger rules:
 * <ul>
 *   <li>On engagement start: BodyEnhancement (if rolled).</li>
 *   <li>When hit recently: EnergyBarrier (if rolled), if off cooldown.</li>
 *   <li>When HP < max and VampiricRecovery rolled: cast if off cooldown.</li>
 *   <li>When this denizen or a denizen within 4 blocks is below max HP and AreaHealing rolled: cast if off cooldown.</li>
 *   <li>Each tick inside engagement, picks per distance among rolled spells only.</li>
 * </ul>
 */
public class DenizenSpellAttackGoal extends Goal {

    /** Cooldown applied to each spell after a denizen casts it. */
    private static final int DENIZEN_SPELL_COOLDOWN_TICKS = 140;

    /** Within this distance the short-range spells are candidates. */
    private static final double CLOSE_RANGE = 7.0;
    /** Mid band opens the Hell Hole / Gravitational Pillar option. */
    private static final double TERRAIN_SPELL_RANGE = 20.0;
    /** Actual melee swing distance. */
    private static final double MELEE_RANGE = 2.5;
    /** One second between melee swings. */
    private static final int MELEE_COOLDOWN_TICKS = 20;
    /** Window after a hit during which denizens are willing to Energy Barrier. */
    private static final int ENERGY_BARRIER_REACT_WINDOW_TICKS = 40;
    /** Radius in which hurt DenizenEntity allies trigger AreaHealing. */
    private static final double AREA_HEALING_CHECK_RADIUS = 4.0;

    // --- Fields ---

    private final DenizenEntity denizen;
    private boolean buffedThisEngagement;
    /**
     * Half of MIN_VALUE keeps currentTick minus lastMeleeTick from overflowing on the first swing,
     * so it passes the cooldown check.
     */
    private int lastMeleeTick = Integer.MIN_VALUE / 2;

    /** Rolled subset of all spells available to this denizen. Empty = none. */
    private List<Spell> assignedSpells = List.of();
    /** True once the spell subset has been rolled; it is never rerolled. */
    private boolean spellsRolled = false;

    public DenizenSpellAttackGoal(DenizenEntity denizen) {
        this.denizen = denizen;
        // The goal selector keeps other goals that claim MOVE or LOOK from running alongside this
        // one.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private MobCasterContext caster() {
        // Clamp the denizen's level to tiers 0..11.
        int level = MobTierTracker.getLevel(denizen.getUUID());
        // Level 15 becomes tier 11 and level -2 becomes tier 0. Spell count below uses the
        // unclamped level.
        int tier = Math.max(0, Math.min(11, level));
        return new MobCasterContext(denizen, tier);
    }

    @Override
    public boolean canUse() {
        LivingEntity target = denizen.getTarget();
        // Engagement lasts while the target exists and is alive. canContinueToUse applies the same
        // test.
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public void start() {
        this.buffedThisEngagement = false;
        rollAssignedSpellsIfNeeded();
    }

    /**
     * Roll the set of spells for this denizen once; later calls do nothing.
     */
    private void rollAssignedSpellsIfNeeded() {
        if (spellsRolled) return;
        // The roll is fixed for this goal's lifetime and carries over across engagements.
        spellsRolled = true;

        int level = MobTierTracker.getLevel(denizen.getUUID());
        int spellCount = rollSpellCountForLevel(level);
        this.assignedSpells = pickRandomSpells(denizen.getRandom(), spellCount);
    }

    /** Spell count by level: below 2 none; 2-5 one; 6-9 two; 10-11 three;
     *  12+ four. */
    private static int rollSpellCountForLevel(int level) {
        // Level 7 yields 2 spells and level 12 or more yields all 4.
        if (level >= 12) return 4;
        if (level >= 10) return 3;
        if (level >= 6)  return 2;
        if (level >= 2)  return 1;
        return 0;
    }

    // Fixed pool of spells denizens roll from.
    private static final Spell HELL_HOLE            = new HellHoleSpell();
    private static final Spell GRAVITATIONAL_PILLAR = new GravitationalPillarSpell();
    private static final Spell SHATTERING           = new ShatteringStompSpell();
    private static final Spell DARKNESS_HAZE        = new DarknessHazeSpell();
    private static final Spell BODY_ENHANCE         = new BodyEnhancementSpell();
    private static final Spell ENERGY_BARRIER       = new EnergyBarrierSpell();
    private static final Spell VAMPIRIC_RECOVERY    = new VampiricRecoverySpell();
    private static final Spell AREA_HEALING         = new AreaHealingSpell();

    /**
     * These are shared static instances. tick() finds spells with contains, so assignedSpells must
     * hold these same objects.
     */
    private static final Spell[] FULL_SPELL_POOL = {
        HELL_HOLE, GRAVITATIONAL_PILLAR,
        SHATTERING, DARKNESS_HAZE,
        BODY_ENHANCE, ENERGY_BARRIER, VAMPIRIC_RECOVERY, AREA_HEALING
    };

    /** Pick {@code count} distinct spells from the global pool without
     *  replacement. */
    private static List<Spell> pickRandomSpells(RandomSource random, int count) {
        List<Spell> pool = new ArrayList<>(List.of(FULL_SPELL_POOL));
        // Shuffle with a java.util.Random seeded from the mob's RandomSource.
        Collections.shuffle(pool, new Random(random.nextLong()));
        // A count above the pool size takes all 8 spells. A negative count takes none.
        int n = Math.max(0, Math.min(count, pool.size()));
        // Immutable copy, detached from the shuffled working list.
        return List.copyOf(pool.subList(0, n));
    }

    @Override
    public void stop() {
        // Resetting lets BodyEnhancement be tried again on the next engagement.
        this.buffedThisEngagement = false;
    }

    @Override
    public void tick() {
        LivingEntity target = denizen.getTarget();
        if (target == null) return;

        // Always keep face on target so spell directions and melee face
        // are accurate.
        denizen.getLookControl().setLookAt(target, 30f, 30f);

        // Auto-cast buffs that should fire proactively (only the rolled subset).
        if (!buffedThisEngagement) {
            // The flag is set before casting, so BodyEnhancement is attempted once per engagement.
            // If it is on cooldown then, it is not retried.
            buffedThisEngagement = true;
            if (assignedSpells.contains(BODY_ENHANCE)) {
                tryCast(BODY_ENHANCE);
            }
        }

        // Defensive / reactive rolled spells.
        if (assignedSpells.contains(VAMPIRIC_RECOVERY) && denizen.getHealth() < denizen.getMaxHealth()) {
            tryCast(VAMPIRIC_RECOVERY);
        }
        // Several reactive spells can fire in the same tick, each limited only by its own 140-tick
        // cooldown.
        if (assignedSpells.contains(ENERGY_BARRIER)
            && RecentHitTracker.wasHitRecently(denizen, ENERGY_BARRIER_REACT_WINDOW_TICKS)) {
            tryCast(ENERGY_BARRIER);
        }
        if (assignedSpells.contains(AREA_HEALING)
            && (denizen.getHealth() < denizen.getMaxHealth() || hasNearbyHurtDenizen())) {
            tryCast(AREA_HEALING);
        }

        // Always step toward the target so melee can connect; LOS is never
        // required for moving.
        double distSqr = denizen.distanceToSqr(target);
        // Squared distances avoid a square root. 2.5 blocks compares as 6.25.
        if (distSqr > MELEE_RANGE * MELEE_RANGE) {
            denizen.getNavigation().moveTo(target, 1.0);
        } else {
            denizen.getNavigation().stop();
        }

        // Melee range: swing, limited by the melee cooldown.
        if (distSqr <= MELEE_RANGE * MELEE_RANGE) {
            tryMelee(target);
        }

        // Each distance band opens a different subset of the rolled list.
        // The mid-range spells additionally require line of sight.
        List<Spell> candidates = new ArrayList<>();
        // At 10 blocks, distSqr is 100, which is past 49 but within 400, so the mid band applies.
        // Beyond 20 blocks, or without line of sight, no spell is picked.
        if (distSqr <= CLOSE_RANGE * CLOSE_RANGE) {
            // Close range.
            if (assignedSpells.contains(SHATTERING))   candidates.add(SHATTERING);
            if (assignedSpells.contains(DARKNESS_HAZE)) candidates.add(DARKNESS_HAZE);
        } else if (distSqr <= TERRAIN_SPELL_RANGE * TERRAIN_SPELL_RANGE && denizen.hasLineOfSight(target)) {
            // Mid-range with LOS.
            if (assignedSpells.contains(HELL_HOLE))            candidates.add(HELL_HOLE);
            if (assignedSpells.contains(GRAVITATIONAL_PILLAR)) candidates.add(GRAVITATIONAL_PILLAR);
        }

        if (!candidates.isEmpty()) {
            // The pick is uniform. If the chosen spell is on cooldown, nothing is cast this tick
            // even when the other candidate is ready.
            Spell choice = candidates.get(denizen.getRandom().nextInt(candidates.size()));
            tryCast(choice);
        }
    }

    /** Any other {@link DenizenEntity} within {@link #AREA_HEALING_CHECK_RADIUS}
     *  whose HP is below max counts as "ally is hurt" for the AreaHealing
     *  auto-trigger. */
    private boolean hasNearbyHurtDenizen() {
        List<LivingEntity> nearby = SpellRaycast.entitiesInRadius(
            denizen.level(), denizen.position(), AREA_HEALING_CHECK_RADIUS, denizen);
        for (LivingEntity e : nearby) {
            if (e instanceof DenizenEntity other && other.isAlive()
                && other.getHealth() < other.getMaxHealth()) {
                return true;
            }
        }
        return false;
    }

    private void tryCast(Spell spell) {
        int currentTick = denizen.level().getServer().getTickCount();
        if (SpellCooldownTracker.isOnCooldown(denizen.getUUID(), spell.id(), currentTick)) {
            return;
        }
        // The cooldown starts after every cast call, whatever the spell did.
        spell.cast(caster());
        SpellCooldownTracker.startCooldown(denizen.getUUID(), spell.id(),
            currentTick, DENIZEN_SPELL_COOLDOWN_TICKS);
    }

    /** Deliver a single melee swing at the cadence of one hit per
     *  {@link #MELEE_COOLDOWN_TICKS}. */
    private void tryMelee(LivingEntity target) {
        int currentTick = denizen.level().getServer().getTickCount();
        // With the last swing at tick 100, tick 115 gives 15 and is skipped, while tick 120
        // swings.
        if (currentTick - lastMeleeTick < MELEE_COOLDOWN_TICKS) return;
        lastMeleeTick = currentTick;
        // Swing animation so other nearby mobs / players see that we hit.
        denizen.swing(InteractionHand.MAIN_HAND, true);
        // Delegate to vanilla doHurtTarget, which uses the entity's
        // attack damage.
        denizen.doHurtTarget((ServerLevel) denizen.level(), target);
    }
}
