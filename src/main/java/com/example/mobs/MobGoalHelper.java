package com.example.mobs;

import java.lang.reflect.Field;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;

/**
 * Injects Adventurer Mod AI goals into vanilla mobs at runtime.
 *
 * Mob's goalSelector is a protected field, so we use reflection once at class-load
 * time and reuse the Field object for every injection call.  Each injection is
 * idempotent – calling it on a mob that already has the goal is a no-op.
 */
public final class MobGoalHelper {

    /**
     * Resolved once in the static initializer and reused for every call, so the lookup and
     * setAccessible cost is paid once per class load.
     */
    private static Field goalSelectorField;

    static {
        try {
            goalSelectorField = Mob.class.getDeclaredField("goalSelector");
            goalSelectorField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // A missing field makes class initialization fail: the first use throws
            // ExceptionInInitializerError and later uses throw NoClassDefFoundError, so no
            // injection ever half-works.
            throw new RuntimeException(
                "[AdventurerMod] Could not locate goalSelector field in Mob", e);
        }
    }

    private MobGoalHelper() {}

    /**
     * Adds {@link TeleportToPlayerGoal} to {@code mob} at priority 1.  If the mob
     * already carries this goal the call is silently ignored.
     */
    public static void addTeleportGoal(Mob mob, ServerLevel serverLevel) {
        try {
            GoalSelector gs = (GoalSelector) goalSelectorField.get(mob);

            // Duplicates are detected by goal type only, so a second call with a different
            // serverLevel keeps the first goal and its level.
            boolean alreadyHasGoal = gs.getAvailableGoals()
                    .stream()
                    .anyMatch(wrapped -> wrapped.getGoal() instanceof TeleportToPlayerGoal);

            if (alreadyHasGoal) return;

            // Lower numbers run first in a GoalSelector. Both this goal and the spell goal use
            // priority 1, and neither claims flags, so they do not block each other.
            gs.addGoal(1, new TeleportToPlayerGoal(mob, serverLevel));
        } catch (IllegalAccessException e) {
            System.err.println("[AdventurerMod] Could not inject TeleportToPlayerGoal: " + e.getMessage());
        }
    }

    /**
     * Returns the {@link TeleportToPlayerGoal} currently registered on {@code mob},
     * or empty if no such goal is present.
     */
    public static Optional<TeleportToPlayerGoal> getTeleportGoal(Mob mob) {
        try {
            GoalSelector gs = (GoalSelector) goalSelectorField.get(mob);
            return gs.getAvailableGoals()
                    .stream()
                    .map(wrapped -> wrapped.getGoal())
                    .filter(goal -> goal instanceof TeleportToPlayerGoal)
                    .map(goal -> (TeleportToPlayerGoal) goal)
                    .findFirst();
        } catch (IllegalAccessException e) {
            // A reflection failure is reported the same way as "no goal present"; callers cannot
            // tell the two apart.
            return Optional.empty();
        }
    }

    /**
     * Registers an {@link AmbientParticleGoal} for the given {@code particle} on
     * {@code mob} at priority 10.
     * A mob may carry multiple ambient-particle goals; each is identified by its
     * particle type, so calling this with the same particle a second time is a no-op.
     */
    public static void addAmbientParticleGoal(Mob mob, ServerLevel serverLevel,
                                               ParticleOptions particle, int intervalTicks) {
        try {
            GoalSelector gs = (GoalSelector) goalSelectorField.get(mob);

            // Particle equality is the only identity. A repeat call with the same particle but a
            // different intervalTicks is ignored, while different particles stack as separate
            // goals.
            boolean alreadyHasGoal = gs.getAvailableGoals()
                    .stream()
                    .anyMatch(wrapped -> {
                        Goal goal = wrapped.getGoal();
                        return goal instanceof AmbientParticleGoal apg
                                && apg.getParticle().equals(particle);
                    });

            if (alreadyHasGoal) return;

            gs.addGoal(10, new AmbientParticleGoal(mob, serverLevel, particle, intervalTicks));
        } catch (IllegalAccessException e) {
            System.err.println(
                "[AdventurerMod] Could not inject AmbientParticleGoal: " + e.getMessage());
        }
    }

    /**
     * Injects {@link MobSpellAttackGoal} at priority 1.
     */
    public static void addSpellAttackGoal(Mob mob, int magicTier, int spellCount) {
        try {
            GoalSelector gs = (GoalSelector) goalSelectorField.get(mob);

            // Type-only check: the magicTier and spellCount of later calls are ignored, and the
            // loadout chosen by the first call stays for the mob's lifetime.
            boolean alreadyHasGoal = gs.getAvailableGoals()
                    .stream()
                    .anyMatch(wrapped -> wrapped.getGoal() instanceof MobSpellAttackGoal);

            if (alreadyHasGoal) return;

            gs.addGoal(1, new MobSpellAttackGoal(mob, magicTier, spellCount));
        } catch (IllegalAccessException e) {
            System.err.println("[AdventurerMod] Could not inject MobSpellAttackGoal: "
                    + e.getMessage());
        }
    }
}
