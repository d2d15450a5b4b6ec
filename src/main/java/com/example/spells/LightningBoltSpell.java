package com.example.spells;

import com.example.LevelEventHandler;
import com.example.PlayerData;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Lightning Bolt: the caster fires a raycast at a target. Two lightning
 * strikes land on the hit point, dealing direct magic damage to nearby
 * entities. Then a square spiral of lightning bolts radiates outward from
 * the target on a square grid, with count scaling by the caster's magic
 * level.
 *
 * Grants the caster lightning immunity for {@link #SELF_IMMUNITY_TICKS}
 * ticks via {@link LightningImmunity}.
 */
public class LightningBoltSpell implements Spell {

    private static final double RAY_DISTANCE = 50.0;
    private static final double SPIRAL_SPACING = 3.0;
    private static final int SELF_IMMUNITY_TICKS = 20;

    // Damage formula for struck entities:
    //   DAMAGE_VS_CHAIN_LIGHTNING * (CHAIN_LIGHTNING_BASE_DAMAGE + CHAIN_LIGHTNING_DAMAGE_PER_TIER * tier)
    // then passed through the staff boost.
    private static final double CHAIN_LIGHTNING_BASE_DAMAGE = 7.0;
    private static final double CHAIN_LIGHTNING_DAMAGE_PER_TIER = 3.0;
    /**
     * Tier 0 gives 0.75 * 7 = 5.25 and tier 2 gives 0.75 * (7 + 6) = 9.75, both before staffBoost.
     */
    private static final double DAMAGE_VS_CHAIN_LIGHTNING = 0.75;

    /** Hit box extents around a strike position that damages entities. */
    private static final double HIT_RADIUS_XZ = 3.0;
    private static final double HIT_RADIUS_UP = 3.0;
    /** Extent below the strike point. */
    private static final double HIT_RADIUS_DOWN = 1.0;

    /** Slowness V applied to every entity hit by a spell bolt. */
    private static final int SLOWNESS_DURATION_TICKS = 20;
    private static final int SLOWNESS_AMPLIFIER = 4;

    private static final double GROUND_SEARCH_UP = 5.0;
    /**
     * Spiral bolts search for ground from 5 blocks above to 16 below the target height.
     */
    private static final double GROUND_SEARCH_DOWN = 16.0;

    @Override public String id() { return "lightning_bolt"; }
    @Override public int manaCost() { return 25; }
    @Override public int cooldownTicks() { return 0; }
    @Override public double expReward() { return 8; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        // Granted first, so the immunity is in place before any bolt entity is created.
        LightningImmunity.grant(player, SELF_IMMUNITY_TICKS);
        ServerLevel level = player.level();

        Vec3 target = raycastTarget(player, RAY_DISTANCE);

        // Damage scales with the magic XP tier plus any gifted tier bonus,
        // and the staff boost is applied on top.
        int tier = LevelEventHandler.getStatTierIndex(data.magicXp)
                + data.getGiftTierBonus(PlayerData.GiftStat.MAGIC);
        double damage = SpellApplier.staffBoost(player,
                DAMAGE_VS_CHAIN_LIGHTNING
                        * (CHAIN_LIGHTNING_BASE_DAMAGE
                                + CHAIN_LIGHTNING_DAMAGE_PER_TIER * tier));

        // Two strikes on the target.
        summonBoltAt(level, player, target, damage);
        // Each strike runs its own damage pass, so an entity at the target is hit twice. Spiral
        // boxes reach 3 blocks and sit 3 blocks apart, so neighbouring boxes overlap and can hit
        // one entity again.
        summonBoltAt(level, player, target, damage);

        // Square spiral of `tier` bolts — count scales with magic stat, and
        // these always strike near the ground.
        for (int i = 1; i <= tier; i++) {
            int[] xy = squareSpiralOffset(i);
            double x = target.x + xy[0] * SPIRAL_SPACING;
            double z = target.z + xy[1] * SPIRAL_SPACING;
            // The ground search starts from the target's height, not from the ground under the
            // target.
            summonBoltNearGround(level, player, x, target.y, z, damage);
        }

        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Returns the world point the bolt should land on. Combines a block
     * raycast with an entity sweep limited to the block hit distance; an
     * entity hit yields the entity's mid-height position.
     */
    private static Vec3 raycastTarget(ServerPlayer player, double maxDistance) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getViewVector(1.0f);
        Vec3 endVec = eyePos.add(lookVec.scale(maxDistance));

        BlockHitResult blockHit = player.level().clip(new ClipContext(
                eyePos, endVec,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // On a miss the entity sweep may use the full ray length. On a hit it stops at the block,
        // so walls hide entities behind them.
        double blockDistSq = blockHit.getType() == HitResult.Type.MISS
                ? maxDistance * maxDistance
                : eyePos.distanceToSqr(blockHit.getLocation());

        // Covers the whole ray path plus a block of margin, so entities near the line are
        // candidates.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(lookVec.scale(maxDistance))
                .inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                player, eyePos, endVec, searchBox,
                e -> !e.isSpectator() && e.isPickable() && e != player,
                blockDistSq);

        if (entityHit != null) {
            Entity hitEntity = entityHit.getEntity();
            // Mid-height puts the strike and its damage box around the body rather than at the
            // feet.
            return hitEntity.position().add(0, hitEntity.getBbHeight() * 0.5, 0);
        }
        return blockHit.getType() == HitResult.Type.MISS
                ? endVec
                : blockHit.getLocation();
    }

    private void summonBoltAt(ServerLevel level, ServerPlayer player, Vec3 pos, double damage) {
        spawnBolt(level, player, pos.x, pos.y, pos.z, damage);
    }

    /**
     * Square-spiral bolts place themselves near the ground: a downward
     * sub-ray at the spiral position's column finds the floor surface,
     * falling back to the target's y when nothing is hit.
     */
    private void summonBoltNearGround(ServerLevel level, ServerPlayer player,
                                      double x, double targetY, double z, double damage) {
        double searchStartY = targetY + GROUND_SEARCH_UP;
        // Clamped to the world's minimum Y so the downward ray never goes below the world.
        double searchEndY = Math.max(level.getMinY(), targetY - GROUND_SEARCH_DOWN);
        BlockHitResult hit = level.clip(new ClipContext(
                new Vec3(x, searchStartY, z),
                new Vec3(x, searchEndY, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        double y = hit.getType() == HitResult.Type.MISS
                ? targetY
                : hit.getLocation().y;
        spawnBolt(level, player, x, y, z, damage);
    }

    private void spawnBolt(ServerLevel level, ServerPlayer player, double x, double y, double z, double damage) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(
                level, EntitySpawnReason.TRIGGERED);
        // If creation fails, the spell damage for this position is skipped too, because it is
        // applied after this return.
        if (bolt == null) return;
        bolt.setPos(x, y, z);
        ((NoGriefLightning) bolt).lightningNoGrief$setNoGrief(true);
        // Passing 1.0 gives the bare boost factor for the bolt entity's own damage. The spell
        // damage was already boosted separately.
        CustomLightning.registerDamageMultiplier(bolt, SpellApplier.staffBoost(player, 1.0));
        level.addFreshEntity(bolt);
        // Spell damage lands at once on spawn, apart from whatever the bolt entity itself does
        // later.
        strikeDamageNearby(level, player, new Vec3(x, y, z), damage);
    }

    /** Deal magic damage and slowness to every nearby living entity, skipping the caster and pets. */
    private static void strikeDamageNearby(ServerLevel level, ServerPlayer caster, Vec3 pos, double damage) {
        AABB box = new AABB(
                pos.x - HIT_RADIUS_XZ, pos.y - HIT_RADIUS_DOWN, pos.z - HIT_RADIUS_XZ,
                pos.x + HIT_RADIUS_XZ, pos.y + HIT_RADIUS_UP, pos.z + HIT_RADIUS_XZ);
        List<LivingEntity> hitEntities =
                level.getEntitiesOfClass(LivingEntity.class, box,
                        e -> e.isAlive() && e != caster
                                && !PetFilter.isOwnedByCaster(e, caster));
        for (LivingEntity entity : hitEntities) {
            entity.hurtServer(level, SpellApplier.magicDamage(level, caster), (float) damage);
            entity.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS,
                    SLOWNESS_DURATION_TICKS, SLOWNESS_AMPLIFIER));
        }
    }

    /**
     * Returns a {dx, dy} grid offset for the {@code index}-th position in a
     * square spiral (1-indexed). Grid units are multiplied by
     * {@link #SPIRAL_SPACING} for world coordinates.
     */
    private static int[] squareSpiralOffset(int index) {
        // Walks outward in legs of 1, 1, 2, 2, 3, 3, ... and turns a quarter each leg. Indexes 1
        // to 5 give (1,0), (1,1), (0,1), (-1,1), (-1,0), and 1 to 8 fill the ring around the
        // origin. Index 0 is the origin, which the caller never asks for, so spiral bolts never
        // repeat the target. Each call walks from the start, so a whole cast costs work in
        // proportion to tier squared.
        int x = 0, y = 0;
        int dx = 1, dy = 0;
        int legLength = 1;
        int stepsInLeg = 0;
        int legsCompleted = 0;
        for (int i = 0; i < index; i++) {
            x += dx;
            y += dy;
            stepsInLeg++;
            if (stepsInLeg == legLength) {
                stepsInLeg = 0;
                // (dx, dy) becomes (-dy, dx), a 90-degree turn that always goes the same way.
                int newDx = -dy;
                int newDy = dx;
                dx = newDx;
                dy = newDy;
                legsCompleted++;
                // Every second turn lengthens the leg, which makes each ring one step wider than
                // the last.
                if (legsCompleted % 2 == 0) legLength++;
            }
        }
        return new int[] {x, y};
    }
}
