/*
 * A cast implodes around a point one block above the caster: sparks fly inward, and nearby
 * entities are pulled toward that point and hurt unless the caster owns them. Two explode() calls
 * are then queued on DelayedTask, at 20 and 26 ticks. Both calls use the center and damage
 * captured at cast time, and only the first applies knockback. dust(), spark() and power() are the
 * hooks that subclasses override.
 */
package com.example.spells;

import com.example.PlayerData;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Atomic Shadows: shadows implode within 6 blocks (magic damage, pulled in),
 * then one second later explode outward: enemies within 14 blocks are hit
 * twice (the second hit ignores i-frames) and everything within 12 blocks
 * is knocked back. Pets are spared the damage.
 */
public class AtomicShadowsSpell implements Spell {

    private static final double IMPLODE_RADIUS = 6.0;
    private static final double EXPLODE_RADIUS = 14.0;
    private static final double KNOCKBACK_RADIUS = 12.0;
    private static final double IMPLODE_DAMAGE = 6.0;
    private static final double EXPLODE_DAMAGE = 10.0;
    private static final int EXPLODE_DELAY_TICKS = 20;
    private static final int SECOND_HIT_DELAY_TICKS = 6;
    private static final DustParticleOptions SHADOW_DUST = new DustParticleOptions(0xFF120018, 2.0f);

    @Override public String id()            { return "atomic_shadows"; }
    @Override public int    manaCost()      { return 150; }
    @Override public int    cooldownTicks() { return 1200; }
    @Override public double expReward()     { return 40.0; }

    protected ParticleOptions dust()  { return SHADOW_DUST; }
    protected ParticleOptions spark() { return ParticleTypes.SQUID_INK; }
    protected double power()          { return 1.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        Vec3 center = player.position().add(0, 1.0, 0);
        // Tier 3 gives 1.0 × 1.3 = 1.3 before staffBoost, so the implosion hits for 7.8 and each
        // blast for 13.
        double scale = SpellApplier.staffBoost(player, power() * (1.0 + SpellApplier.getMagicTier(data) * 0.1));

        // Implosion: particles rush inward, nearby entities are pulled in and hurt.
        for (int i = 0; i < 120; i++) {
            // Normalized Gaussian components give a random unit direction; halving y before
            // normalizing bunches the points near the horizontal on a 6-block shell.
            Vec3 dir = new Vec3(level.getRandom().nextGaussian(), level.getRandom().nextGaussian() * 0.5, level.getRandom().nextGaussian()).normalize();
            Vec3 p = center.add(dir.scale(IMPLODE_RADIUS));
            // With a count of 0, the offset arguments become the particle's motion, so each spark
            // flies along -dir toward the center at speed 0.6.
            level.sendParticles(spark(), p.x, p.y, p.z, 0, -dir.x, -dir.y, -dir.z, 0.6);
        }
        level.sendParticles(dust(), center.x, center.y, center.z, 300, 2.0, 1.5, 2.0, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 2.0f, 0.5f);
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, center, IMPLODE_RADIUS, player)) {
            Vec3 in = center.subtract(t.position());
            // Skips the pull when the entity sits on the center, because a near-zero vector has no
            // direction to normalize.
            if (in.lengthSqr() > 1.0e-4) t.setDeltaMovement(t.getDeltaMovement().add(in.normalize().scale(0.8)));
            // Set for pets too, so they are pulled even though they take no damage; the flag makes
            // the new velocity reach clients.
            t.hurtMarked = true;
            if (!PetFilter.isOwnedByCaster(t, player)) {
                t.hurtServer(level, SpellApplier.magicDamage(level, player), (float) (IMPLODE_DAMAGE * scale));
            }
        }

        // Computed once here, so both delayed blasts use the cast-time scale even if the tier or
        // staff changes during the delay.
        float blast = (float) (EXPLODE_DAMAGE * scale);
        DelayedTask.schedule(EXPLODE_DELAY_TICKS, () -> explode(level, player, center, blast, true));
        DelayedTask.schedule(EXPLODE_DELAY_TICKS + SECOND_HIT_DELAY_TICKS, () -> explode(level, player, center, blast, false));
    }

    /**
     * Damage reaches 14 blocks but knockback only 12, checked by squared distance; pets are
     * knocked back but skip the damage.
     */
    private void explode(ServerLevel level, ServerPlayer player, Vec3 center, float damage, boolean knockback) {
        level.sendParticles(dust(), center.x, center.y, center.z, 1500, 6.0, 3.0, 6.0, 0.0);
        level.sendParticles(spark(), center.x, center.y, center.z, 400, 5.0, 2.0, 5.0, 0.4);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 2, 1.0, 0.5, 1.0, 0.0);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 3.0f, 0.6f);
        for (LivingEntity t : SpellRaycast.entitiesInRadius(level, center, EXPLODE_RADIUS, player)) {
            if (knockback && t.distanceToSqr(center) <= KNOCKBACK_RADIUS * KNOCKBACK_RADIUS) {
                Vec3 out = t.position().subtract(center);
                Vec3 flat = new Vec3(out.x, 0, out.z);
                // An entity straight above or below the center gets no horizontal push, only the
                // 0.7 upward part.
                flat = flat.lengthSqr() < 1.0e-4 ? Vec3.ZERO : flat.normalize();
                t.setDeltaMovement(t.getDeltaMovement().add(flat.x * 2.0, 0.7, flat.z * 2.0));
                t.hurtMarked = true;
            }
            if (PetFilter.isOwnedByCaster(t, player)) continue;
            // Clearing i-frames lets the second blast, 6 ticks after the first, land instead of
            // being absorbed.
            t.invulnerableTime = 0;
            t.hurtServer(level, SpellApplier.magicDamage(level, player), damage);
        }
    }
}
