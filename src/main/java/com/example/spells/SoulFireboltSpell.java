/*
 * Casts an instant soul-fire bolt from the player's eyes to the first entity hit within 60 blocks,
 * or to the block ray's end point when no entity is hit. When the Argonaut charge is active, the
 * cast instead draws a lightning volley and hands off to ArgonautSpell to consume the charge, with
 * no damage applied here. Otherwise it plays the effects, lights a furnace on a block miss, and
 * damages and ignites a visible primary target that is not the caster's pet. Finally it burns
 * other entities within 2 blocks of the hit point. All damage is scaled by magic tier and staff
 * boost.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SoulFireboltSpell implements Spell {

    private static final double RAY_DISTANCE = 60.0;
    private static final double BASE_DAMAGE = 5.0;
    /**
     * Per-hit value of the delayed damage, scaled the same way as the base hit.
     */
    private static final double DOT_DAMAGE = 1.0;
    /**
     * Multiplied by 20 for fire ticks and burning-particle duration, giving 320 ticks.
     */
    private static final int FIRE_SECONDS = 16;
    private static final double AOE_RADIUS = 2.0;

    @Override
    public String id() {
        return "soul_firebolt";
    }

    @Override
    public int manaCost() {
        return 26;
    }

    @Override
    public int cooldownTicks() {
        return 1;
    }

    @Override
    public double expReward() {
        return 6.0;
    }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();

        level.playSound(null, player.blockPosition(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.9F);

        // === ARGONAUT CHARGED BOLT ===
        if (ArgonautSpell.isCharged(player)) {
            // The charged path uses the same targeting as the normal bolt but runs only visuals
            // and lightning, and its return skips the entire normal path, including damage and the
            // area burn.
            Vec3 origin = player.getEyePosition();
            LivingEntity argoTarget = SpellRaycast.entityRaycast(player, RAY_DISTANCE);
            Vec3 hitPoint;
            if (argoTarget != null) {
                hitPoint = argoTarget.position().add(0, argoTarget.getBbHeight() / 2.0, 0);
            } else {
                hitPoint = SpellRaycast.blockRaycastEnd(player, RAY_DISTANCE);
            }

            // Soul fire flame trail
            SpellRaycast.spawnParticlesAlongLine(level, origin, hitPoint,
                    ParticleTypes.SOUL_FIRE_FLAME, 0.4, 6, 0.08);
            CustomFireEmbers.trail(level, origin, hitPoint, true, 0.8, 2);

            // Primary lightning
            RandomSource rand = player.getRandom();
            // Only the main strike uses the sounding call; the two flanking bolts start from
            // origins jittered by 0.35 and end on the same hit point.
            CustomLightning.strike(level, origin, hitPoint, 1.3f);
            // Two smaller flanking bolts
            CustomLightning.strikeSilent(level,
                    FireboltSpell.jitteredOrigin(origin, rand, 0.35),
                    hitPoint, 1.05f);
            CustomLightning.strikeSilent(level,
                    FireboltSpell.jitteredOrigin(origin, rand, 0.35),
                    hitPoint, 1.05f);

            player.swing(InteractionHand.MAIN_HAND, true);
            ArgonautSpell.consumeChargeForFirebolt(player, level, data, true);
            return;
        }

        Vec3 origin = player.getEyePosition();

        // entityRaycast returns null on a miss, and that null decides both the end point and the
        // block-hit branch below.
        LivingEntity target = SpellRaycast.entityRaycast(player, RAY_DISTANCE);
        Vec3 hitPoint;
        if (target != null) {
            hitPoint = target.position().add(0, target.getBbHeight() / 2.0, 0);
        } else {
            hitPoint = SpellRaycast.blockRaycastEnd(player, RAY_DISTANCE);
        }

        CustomLightning.strike(level, origin, hitPoint);
        SpellRaycast.spawnParticlesAlongLine(level, origin, hitPoint,
                ParticleTypes.SOUL_FIRE_FLAME, 0.5, 3, 0.05);

        // Blue fire ember trail
        CustomFireEmbers.trail(level, origin, hitPoint, true, 1.0, 2);

        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                hitPoint.x, hitPoint.y, hitPoint.z,
                300, 0.3, 0.3, 0.3, 0.14);

        // Hit embers
        CustomFireEmbers.burst(level, hitPoint, true, 18);

        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 2.0F, 0.6F);

        player.swing(InteractionHand.MAIN_HAND, true);

        // On a miss, a second block ray finds the block that was hit, for furnace lighting. The
        // area burn still runs around the end point, with no primary target to exclude.
        if (target == null) {
            BlockHitResult blockHit =
                    SpellRaycast.blockRaycast(player, RAY_DISTANCE);
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                FireboltSpell.tryLightFurnace(level, blockHit.getBlockPos());
            }
            applyAoeFireburn(player, level, hitPoint, null, data);
            return;
        }

        // A target that was hit but is not in line of sight takes no damage and gets no area burn,
        // although the visuals above have already played.
        if (!player.hasLineOfSight(target)) return;

        // At tier 3 these are 5.0 × 1.3 = 6.5 and 1.0 × 1.3 = 1.3 before staffBoost.
        float scaledBase = (float) scaledDamage(player, data, BASE_DAMAGE);
        float scaledDot = (float) scaledDamage(player, data, DOT_DAMAGE);

        // The caster's own pet takes no hit or burn, but the area burn below still runs around it.
        if (!PetFilter.isOwnedByCaster(target, player)) {
            target.hurtServer(level, SpellApplier.magicDamage(level, player), scaledBase);
            target.setRemainingFireTicks(FIRE_SECONDS * 20);
            BurningParticleScheduler.schedule(target, level, FIRE_SECONDS * 20, 10, 3, ParticleTypes.SOUL_FIRE_FLAME);
            DelayedDamageScheduler.schedule(target, level, player, scaledDot, 20);
        }

        applyAoeFireburn(player, level, hitPoint, target, data);
    }

    private void applyAoeFireburn(ServerPlayer player, ServerLevel level, Vec3 center,
                                   LivingEntity primaryTarget, PlayerData data) {
        AABB aoeBox = new AABB(
                center.x - AOE_RADIUS, center.y - AOE_RADIUS, center.z - AOE_RADIUS,
                center.x + AOE_RADIUS, center.y + AOE_RADIUS, center.z + AOE_RADIUS);

        // Excludes the caster and the primary target, which has already been handled;
        // primaryTarget may be null.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, aoeBox,
                e -> e != player && e != primaryTarget);

        // Returns before computing damage when nobody is in the box.
        if (nearby.isEmpty()) return;

        float scaledDot = (float) scaledDamage(player, data, DOT_DAMAGE);

        for (LivingEntity entity : nearby) {
            // The box is a cube, so this distance to each entity's mid-height trims it to a sphere
            // of radius 2. An entity near a box corner, about 3.46 away, is skipped.
            double dist = center.distanceTo(entity.position().add(0, entity.getBbHeight() / 2.0, 0));
            if (dist > AOE_RADIUS) continue;
            if (PetFilter.isOwnedByCaster(entity, player)) continue;

            entity.setRemainingFireTicks(FIRE_SECONDS * 20);
            BurningParticleScheduler.schedule(entity, level, FIRE_SECONDS * 20, 10, 3, ParticleTypes.SOUL_FIRE_FLAME);
            DelayedDamageScheduler.schedule(entity, level, player, scaledDot, 20);
        }
    }

    private static double scaledDamage(ServerPlayer player, PlayerData data, double base) {
        int tier = SpellApplier.getMagicTier(data);
        // Adds ten percent per tier, linearly: tier 5 gives base × 1.5, and the staff boost is
        // then applied to that value.
        double tierScaled = base * (1.0 + tier * 0.10);
        return SpellApplier.staffBoost(player, tierScaled);
    }
}
