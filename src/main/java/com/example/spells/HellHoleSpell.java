package com.example.spells;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Hell Hole: a fire-element crowd-control spell.
 *
 * A player caster raycasts at the ground and a column of hellfire appears
 * at the hit point; it pulls nearby entities in and periodically deals
 * fire damage to them for ~6 seconds. A mob caster opens a rift on its
 * target, or in front of itself, at reduced damage.
 *
 * Caster's magic tier adds damage per pulse.
 */
public class HellHoleSpell implements Spell {

    /** Maximum raycast distance for the column's placement point. */
    private static final double RAYCAST_DISTANCE = 35.0;

    /** Base damage per AoE pulse, before boost. */
    private static final float BASE_DAMAGE_PER_PULSE = 3.0f;
    /** Additional damage per pulse per magic tier. */
    private static final float DAMAGE_PER_TIER = 0.75f;

    /** How far in front of a mob to place the hell hole when the caster is a mob. */
    private static final double MOB_SUMMON_DISTANCE = 6.0;
    /** Damage multiplier for mob-cast hell holes (weaker than player). */
    private static final float MOB_DAMAGE_MULTIPLIER = 0.5f;

    @Override public String id() { return "hell_hole"; }
    @Override public int manaCost() { return 70; }
    @Override public int cooldownTicks() { return 900; } // 45s
    @Override public double expReward() { return 26; }

    @Override
    public void cast(SpellCasterContext caster) {
        int magicTier = caster.magicTier();
        // Tier 4 gives 3 + 0.75 * 4 = 6.0 before applyBoost. The same value is later halved for
        // mob casters.
        float damagePerPulse = (float) caster.applyBoost(BASE_DAMAGE_PER_PULSE + DAMAGE_PER_TIER * magicTier);

        if (caster.entity() instanceof ServerPlayer player) {
            // Players get the scheduler column at the raycast end; mobs use MobHellHoleRift
            // instead.
            Vec3 hitPos = SpellRaycast.blockRaycastEnd(caster.entity(), RAYCAST_DISTANCE);
            HellHoleScheduler.start(player, caster.level(), hitPos, damagePerPulse, magicTier);
        } else if (caster.entity() instanceof Mob mob) {
            Vec3 riftPos = positionInFrontOfMob(mob, MOB_SUMMON_DISTANCE);
            MobHellHoleRift.start(mob, caster.level(), riftPos,
                    damagePerPulse * MOB_DAMAGE_MULTIPLIER, magicTier);
        }
    }

    /** Returns the mob's attack target position if it has one, else a point
     *  extending forward from the mob's look vector at the given distance. */
    private static Vec3 positionInFrontOfMob(Mob mob, double distance) {
        LivingEntity target = mob.getTarget();
        // A target is used at any distance, and the distance argument is ignored in that case.
        if (target != null) {
            return target.position();
        }
        Vec3 look = mob.getLookAngle();
        // Zero out Y so the placement stays on the ground plane.
        Vec3 flatLook = new Vec3(look.x, 0, look.z);
        // A squared length below 1e-4 means a horizontal length below 0.01, too short to normalize
        // reliably.
        if (flatLook.lengthSqr() < 1.0e-4) {
            // Fully vertical look — fall back to body yaw direction.
            flatLook = Vec3.directionFromRotation(0, mob.getYRot());
        } else {
            flatLook = flatLook.normalize();
        }
        return mob.position().add(flatLook.scale(distance));
    }
}
