package com.example.spells;

import com.example.PlayerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bolt rank of the Chain Lightning tech tree.
 *
 * Casts a CAPPED chain of custom lightning bolts. The first bolt ray-casts
 * from the player's eyes up to {@link #RAY_DISTANCE} blocks; if no entity is
 * hit, a single harmless bolt is drawn to the end of the ray. If it connects
 * with a mob, the bolt immediately chains to the nearest not-yet-struck
 * target within {@link #CHAIN_RADIUS} blocks, up to the entity cap.
 * Bolts travel INSTANTLY between targets.
 */
public class ChainLightningBoltSpell implements Spell {

    private static final double RAY_DISTANCE = 20.0;
    private static final double CHAIN_RADIUS = 8.0;

    private static final double BASE_DAMAGE = 7.0;
    private static final double DAMAGE_PER_TIER = 3.0;

    /** Max mobs hit per cast by this rank, before the per-tier bonus. */
    private static final int BASE_ENTITY_CAP = 20;

    @Override public String id() { return "chain_lightning_bolt"; }

    @Override public int manaCost() { return 35; }

    @Override public int cooldownTicks() { return 60; }

    @Override public double expReward() { return 12.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        Vec3 origin = player.getEyePosition();
        int tier = SpellApplier.getMagicTier(data);
        // With tier 2 the base is 7 + 2*3 = 13 before the staff boost.
        double damage = SpellApplier.staffBoost(player, BASE_DAMAGE + tier * DAMAGE_PER_TIER);
        // The cap rises by one per tier, so tier 2 reaches at most 22 mobs.
        int entityCap = BASE_ENTITY_CAP + tier;

        level.playSound(null, player.blockPosition(),
            SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 1.0f, 1.1f);
        player.swing(InteractionHand.MAIN_HAND, true);

        // ── First bolt: aimed at the entity under the crosshair. ──
        LivingEntity firstTarget = SpellRaycast.entityRaycast(player, RAY_DISTANCE);
        // A miss draws one bolt and returns, so nothing is damaged and no chain starts.
        if (firstTarget == null) {
            // Missed entirely. Draw the bolt to the end of the ray without damaging.
            Vec3 missPoint = SpellRaycast.blockRaycastEnd(player, RAY_DISTANCE);
            CustomLightning.strike(level, origin, missPoint);
            return;
        }

        List<LivingEntity> hit = new ArrayList<>();
        // The first bolt starts at the caster's eyes. Later bolts start from the previous target's
        // center.
        Vec3 lastPos = origin;
        LivingEntity current = firstTarget;
        // Travel between targets. Each iteration draws an instant bolt from
        // the last position to the next mob's body center, then finds the
        // next chain candidate from THIS mob's position.
        while (current != null && hit.size() < entityCap) {
            Vec3 currentPos = current.position().add(0, current.getBbHeight() / 2.0, 0);
            CustomLightning.strike(level, lastPos, currentPos, 0.9f);
            // The caster's own pets still get a bolt and join `hit`, so the chain can pass through
            // them without hurting them.
            if (!PetFilter.isOwnedByCaster(current, player)) {
                current.hurtServer(level, SpellApplier.magicDamage(level, player), (float) damage);
                // Amplifier 4 means level V. 20 ticks is one second.
                current.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 4));
                current.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 20, 4));
            }
            // A target is recorded even when it was spared. Without this, findNextTarget could
            // pick it again and the chain would bounce between the same mobs until the cap.
            hit.add(current);
            lastPos = currentPos;
            // Find next target within CHAIN_RADIUS of THIS mob, excluding
            // anything we've already struck.
            current = findNextTarget(level, player, currentPos, hit);
        }
    }

    /**
     * Returns the nearest living, unstruck entity other than the caster whose body center is
     * within CHAIN_RADIUS of `from`, or null. Other players can be chosen.
     */
    private LivingEntity findNextTarget(ServerLevel level, ServerPlayer player,
                                        Vec3 from, List<LivingEntity> alreadyHit) {
        AABB box = new AABB(
            from.x - CHAIN_RADIUS, from.y - CHAIN_RADIUS, from.z - CHAIN_RADIUS,
            from.x + CHAIN_RADIUS, from.y + CHAIN_RADIUS, from.z + CHAIN_RADIUS
        );
        List<LivingEntity> nearby = level.getEntitiesOfClass(
            LivingEntity.class, box,
            e -> e != player
                && e.isAlive()
                && !alreadyHit.contains(e)
        );
        LivingEntity closest = null;
        // Starting at CHAIN_RADIUS rejects candidates in the cube's corners beyond 8 blocks.
        double closestDist = CHAIN_RADIUS;
        for (LivingEntity c : nearby) {
            double dist = from.distanceTo(c.position().add(0, c.getBbHeight() / 2.0, 0));
            // Because of <=, a candidate at exactly 8 blocks qualifies, and on a tie the later
            // entity in the list wins.
            if (dist <= closestDist) {
                closestDist = dist;
                closest = c;
            }
        }
        return closest;
    }
}
