/*
 * Casts an instant lightning attack from a point one block above the caster's feet. Four
 * decorative arcs fire along fixed diagonals. Then each living entity in range takes a direct arc,
 * damage and debuffs, and from each one a chain of up to two further hops runs outward. The direct
 * loop and every chain share one struck set, so no entity is hit twice in one cast, and a target
 * already reached by an earlier chain gets no direct strike of its own. Radius and damage both
 * grow with tier and pass through SpellApplier.staffBoost.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Releases silent ambient arcs in four fixed directions around the caster,
 * then strikes every living entity within a tier-scaled radius. Each struck
 * target chains up to {@value #MAX_CHAIN_HOPS} further hops to the nearest
 * unstruck entity within {@value #CHAIN_HOP_RADIUS} blocks.
 */
public class LightningNagashiSpell implements Spell {

    /**
     * Before the staff boost, radius is 6 + tier and damage is 8 + 3.5 × tier, so tier 2 gives 8
     * blocks and 15 damage.
     */
    private static final double BASE_SEARCH_RADIUS = 6.0;
    private static final double RADIUS_PER_TIER = 1.0;
    private static final double BASE_DAMAGE = 8.0;
    private static final double DAMAGE_PER_TIER = 3.5;

    /**
     * hopsSoFar starts at 0 and chainFromTarget recurses only while it is 0 or 1, so each direct
     * hit adds at most two chained hits.
     */
    private static final int MAX_CHAIN_HOPS = 2;
    private static final double CHAIN_HOP_RADIUS = 4.0;

    private static final double AMBIENT_STRIKE_DISTANCE = 6.0;
    /**
     * Each direction is a unit diagonal, so every ambient arc ends exactly AMBIENT_STRIKE_DISTANCE
     * blocks from the cast center.
     */
    private static final Vec3[] AMBIENT_DIRECTIONS = {
        new Vec3( 1,  1,  1).normalize(),
        new Vec3( 1, -1, -1).normalize(),
        new Vec3(-1,  1, -1).normalize(),
        new Vec3(-1, -1,  1).normalize(),
    };

    @Override public String id() { return "lightning_nagashi"; }
    @Override public int manaCost() { return 80; }
    @Override public int cooldownTicks() { return 100; }
    @Override public double expReward() { return 20; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        Vec3 center = player.position().add(0, 1.0, 0);
        int tier = SpellApplier.getMagicTier(data);
        double searchRadius = SpellApplier.staffBoost(player, BASE_SEARCH_RADIUS + tier * RADIUS_PER_TIER);
        double damage = SpellApplier.staffBoost(player, BASE_DAMAGE + tier * DAMAGE_PER_TIER);

        // One thunder sound for the cast; the ambient arcs are silent.
        level.playSound(null, player.blockPosition(),
            SoundEvents.LIGHTNING_BOLT_THUNDER,
            SoundSource.PLAYERS, 1.2f, 0.9f);
        for (Vec3 dir : AMBIENT_DIRECTIONS) {
            Vec3 target = center.add(dir.scale(AMBIENT_STRIKE_DISTANCE));
            CustomLightning.strikeSilent(level, center, target, 1.1f);
        }

        // Direct strikes: every mob in search radius takes a bolt.
        // Chain bounces hop from any stricken mob to the nearest unstruck
        // mob within CHAIN_HOP_RADIUS.
        Set<LivingEntity> struck = new HashSet<>();
        List<LivingEntity> candidates = findTargetsInRadius(level, player, center, searchRadius);
        for (LivingEntity target : candidates) {
            // Skips entities a chain from an earlier candidate has already reached.
            if (struck.contains(target)) continue;
            // Arcs aim at mid-body height, which is position plus half the bounding-box height,
            // the same point the range checks measure to.
            Vec3 targetPos = target.position().add(0, target.getBbHeight() / 2.0, 0);
            CustomLightning.strikeSilent(level, center, targetPos, 1.3f);
            strikeAndDamage(level, player, target, damage);
            struck.add(target);
            // Each hop is measured from the struck target, not the caster, so chained hits can lie
            // outside the search radius.
            chainFromTarget(level, player, targetPos, damage, struck, 0);
        }
    }

    private void chainFromTarget(ServerLevel level, ServerPlayer player, Vec3 fromPos,
                                double damage, Set<LivingEntity> struck, int hopsSoFar) {
        if (hopsSoFar >= MAX_CHAIN_HOPS) return;
        LivingEntity next = findNextChainTarget(level, player, fromPos, struck);
        if (next == null) return;
        Vec3 nextPos = next.position().add(0, next.getBbHeight() / 2.0, 0);
        CustomLightning.strikeSilent(level, fromPos, nextPos, 1.1f);
        strikeAndDamage(level, player, next, damage);
        struck.add(next);
        chainFromTarget(level, player, nextPos, damage, struck, hopsSoFar + 1);
    }

    private void strikeAndDamage(ServerLevel level, ServerPlayer player,
                                 LivingEntity target, double damage) {
        // Damage is dealt first, then 20 ticks of Slowness V and Weakness V (amplifier 4).
        target.hurtServer(level, SpellApplier.magicDamage(level, player), (float) damage);
        target.addEffect(new MobEffectInstance(
            MobEffects.SLOWNESS, 20, 4));
        target.addEffect(new MobEffectInstance(
            MobEffects.WEAKNESS, 20, 4));
    }

    /**
     * Filters the cube around the hop origin, then keeps the nearest entity whose mid-body lies
     * within CHAIN_HOP_RADIUS. Starting closestDist at that radius drops entities in the cube
     * corners beyond it. Because the test is <=, a later entity at an equal distance replaces an
     * earlier one.
     */
    private LivingEntity findNextChainTarget(ServerLevel level, ServerPlayer player,
                                             Vec3 from, Set<LivingEntity> alreadyHit) {
        AABB box = new AABB(
            from.x - CHAIN_HOP_RADIUS, from.y - CHAIN_HOP_RADIUS, from.z - CHAIN_HOP_RADIUS,
            from.x + CHAIN_HOP_RADIUS, from.y + CHAIN_HOP_RADIUS, from.z + CHAIN_HOP_RADIUS);
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, box,
            e -> e != player && e.isAlive() && !alreadyHit.contains(e)
                && !PetFilter.isOwnedByCaster(e, player));
        LivingEntity closest = null;
        double closestDist = CHAIN_HOP_RADIUS;
        for (LivingEntity e : nearby) {
            double d = from.distanceTo(e.position().add(0, e.getBbHeight() / 2.0, 0));
            if (d <= closestDist) { closestDist = d; closest = e; }
        }
        return closest;
    }

    /**
     * The box query is a cube prefilter, and the distance test then trims it to a sphere measured
     * to each target's mid-body, so a target sitting in a cube corner is dropped.
     */
    private List<LivingEntity> findTargetsInRadius(ServerLevel level, ServerPlayer player,
                                                    Vec3 center, double radius) {
        AABB box = new AABB(
            center.x - radius, center.y - radius, center.z - radius,
            center.x + radius, center.y + radius, center.z + radius);
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, box,
            e -> e != player && e.isAlive() && !PetFilter.isOwnedByCaster(e, player));
        List<LivingEntity> inRange = new ArrayList<>();
        for (LivingEntity target : nearby) {
            Vec3 targetCenter = target.position().add(0, target.getBbHeight() / 2.0, 0);
            if (center.distanceTo(targetCenter) <= radius) inRange.add(target);
        }
        return inRange;
    }
}
