package com.example.spells;

import com.example.PlayerData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Firebolt — casts a fiery bolt forward.
 *
 * <p>Hit a mob  → strike lightning; set on fire 15 s; deal scaled direct
 * damage and queue scaled magic damage over time.
 *
 * <p>Also affects any mob within 2 blocks of the impact point:
 * lights them on fire for 15 s and queues the same DoT.
 *
 * <p>Hit a furnace → the furnace is lit with a long burn time.
 *
 * <p>Miss (block) → lightning, flame trail and the AOE around the impact point.
 */
public class FireboltSpell implements Spell {

    private static final double RAY_DISTANCE  = 60.0;
    /**
     * Example at tier 4: 4 × (1 + 4 × 0.05) = 4.8 before staffBoost.
     */
    private static final double BASE_DAMAGE   = 4.0;   // × (1 + tier × 0.05)
    private static final double DOT_DAMAGE    = 1.0;
    /**
     * Multiplied by 20 wherever used: 15 s = 300 ticks.
     */
    private static final int    FIRE_SECONDS  = 15;    // both primary & AOE targets
    /**
     * Used as a true sphere radius, measured to each mob's mid-height, not just the bounding box.
     */
    private static final double AOE_RADIUS    = 2.0;   // blocks

    @Override public String id()          { return "firebolt"; }
    @Override public int    manaCost()    { return 24; }
    /**
     * Only 2 ticks; mana cost is the main limit on how often it can be cast.
     */
    @Override public int    cooldownTicks() { return 2; }
    @Override public double expReward()  { return 5.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();

        level.playSound(null, player.blockPosition(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.3f);

        // ── ARGONAUT CHARGED SHOT ─────────────────────────────────────────
        if (ArgonautSpell.isCharged(player)) {
            // The charged shot draws the same path as a normal cast, but only with visuals here.
            net.minecraft.world.phys.Vec3 from = player.getEyePosition();
            net.minecraft.world.entity.LivingEntity target =
                    SpellRaycast.entityRaycast(player, RAY_DISTANCE);
            net.minecraft.world.phys.Vec3 to = (target != null)
                    ? target.position().add(0, target.getBbHeight() / 2.0, 0)
                    : SpellRaycast.blockRaycastEnd(player, RAY_DISTANCE);

            // Long, heavy fire stream.
            SpellRaycast.spawnParticlesAlongLine(level, from, to,
                    ParticleTypes.FLAME, 0.4, 6, 0.08);
            CustomFireEmbers.trail(level, from, to, false, 0.8, 2);

            // Triple-strike lightning. Primary thunderclap loud; two follow-ups silent.
            net.minecraft.util.RandomSource rng = player.getRandom();
            // One audible strike; the two jittered follow-ups below are silent, so the thunder
            // plays once.
            CustomLightning.strike(level, from, to, 1.3f);
            CustomLightning.strikeSilent(level,
                    jitteredOrigin(from, rng, 0.35), to, 1.05f);
            CustomLightning.strikeSilent(level,
                    jitteredOrigin(from, rng, 0.35), to, 1.05f);

            player.swing(InteractionHand.MAIN_HAND, true);
            // Returning here skips direct damage, fire, the furnace check and the AOE below.
            ArgonautSpell.consumeChargeForFirebolt(player, level, data, false);
            return;
        }

        // The end point is the struck entity's mid-height, or the block ray's end on a miss.
        Vec3 from = player.getEyePosition();
        LivingEntity target = SpellRaycast.entityRaycast(player, RAY_DISTANCE);

        Vec3 to = (target != null)
                ? target.position().add(0, target.getBbHeight() / 2.0, 0)
                : SpellRaycast.blockRaycastEnd(player, RAY_DISTANCE);

        // ── Custom lightning bolt (always) ────────────────────────────────
        CustomLightning.strike(level, from, to);

        // ── Fire streak particle trail (always) ───────────────────────────
        SpellRaycast.spawnParticlesAlongLine(level, from, to,
                ParticleTypes.FLAME, 0.5, 3, 0.05);
        CustomFireEmbers.trail(level, from, to, false, 1.0, 2);

        // ── Flame burst at impact point ───────────────────────────────────
        level.sendParticles(ParticleTypes.FLAME,
                to.x, to.y, to.z, 300, 0.3, 0.3, 0.3, 0.14);
        CustomFireEmbers.burst(level, to, false, 18);
        level.playSound(null, to.x, to.y, to.z,
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 2.0f, 0.8f);

        player.swing(InteractionHand.MAIN_HAND, true);

        // ── Block hit: check for furnace ──────────────────────────────────
        if (target == null) {
            // A second, block-only ray; furnaces are lit only when no entity was hit.
            BlockHitResult blockHit = SpellRaycast.blockRaycast(player, RAY_DISTANCE);
            if (blockHit.getType() == HitResult.Type.BLOCK) {
                BlockPos pos = blockHit.getBlockPos();
                tryLightFurnace(level, pos);
            }
            // Still apply AOE around the impact point (no directly-struck target).
            applyAoeFireburn(player, level, to, null, data);
            // The miss path ends here, with no line-of-sight check.
            return;
        }

        // ── Entity hit ────────────────────────────────────────────────────
        if (!player.hasLineOfSight(target)) return;

        // Reached only with line of sight. When that check fails, the bolt visuals and sound above
        // have already played, but no damage or AOE is applied.
        float scaledBase = (float) scaledDamage(player, data, BASE_DAMAGE);
        float scaledDot  = (float) scaledDamage(player, data, DOT_DAMAGE);

        // Primary target: direct damage, fire, burst particles, DoT.
        // Skipped if the target is the player's own pet.
        if (!PetFilter.isOwnedByCaster(target, player)) {
            // The direct hit is not rescheduled; only the DoT below is queued.
            target.hurtServer(level, SpellApplier.magicDamage(level, player), scaledBase);
            target.setRemainingFireTicks(FIRE_SECONDS * 20);

            // Periodic flame bursts while burning
            BurningParticleScheduler.schedule(target, level,
                    FIRE_SECONDS * 20, 10, 5, ParticleTypes.FLAME);

            // Uses the DoT base, which is scaled by tier and staff like the direct hit.
            DelayedDamageScheduler.schedule(target, level, player, scaledDot, 20);
        }

        // AOE: nearby mobs catch fire and take the same DoT (pets excluded)
        applyAoeFireburn(player, level, to, target, data);
    }

    // ── AOE helper ───────────────────────────────────────────────────────────

    /**
     * Sets every living entity (excluding the caster and, if present, the
     * directly-struck target) within {@link #AOE_RADIUS} blocks of
     * {@code center} on fire and queues the magic DoT.
     *
     * @param excludeTarget the entity already handled by the primary ray-hit
     *                      (may be {@code null} for a block-only miss)
     */
    private void applyAoeFireburn(ServerPlayer caster, ServerLevel level,
                                   Vec3 center, LivingEntity excludeTarget,
                                   PlayerData data) {
        AABB aoe = new AABB(
                center.x - AOE_RADIUS, center.y - AOE_RADIUS, center.z - AOE_RADIUS,
                center.x + AOE_RADIUS, center.y + AOE_RADIUS, center.z + AOE_RADIUS);

        // The directly struck target is excluded so it does not get the fire and DoT a second
        // time.
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, aoe,
                e -> e != caster && e != excludeTarget);

        // Skips the damage scaling when nothing is near.
        if (nearby.isEmpty()) return;

        float scaledDot = (float) scaledDamage(caster, data, DOT_DAMAGE);

        for (LivingEntity mob : nearby) {
            // Within the spherical radius (not just the bounding box)
            Vec3 pos = mob.position().add(0, mob.getBbHeight() / 2.0, 0);
            // Trims the box corners. Box corners reach 2√3 ≈ 3.46 blocks, beyond AOE_RADIUS.
            if (center.distanceTo(pos) > AOE_RADIUS) continue;
            if (PetFilter.isOwnedByCaster(mob, caster)) continue;
            mob.setRemainingFireTicks(FIRE_SECONDS * 20);
            BurningParticleScheduler.schedule(mob, level,
                    FIRE_SECONDS * 20, 10, 5, ParticleTypes.FLAME);
            DelayedDamageScheduler.schedule(mob, level, caster, scaledDot, 20);
        }
    }

    // ── Furnace helper ───────────────────────────────────────────────────────

    /**
     * Lights a furnace by giving it a long burn time and switching its
     * block state to lit.
     */
    static void tryLightFurnace(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Both the block and its block entity must be furnaces; either check failing leaves the
        // world untouched.
        if (!(state.getBlock() instanceof AbstractFurnaceBlock)) return;

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof AbstractFurnaceBlockEntity furnace)) return;
        // Give the furnace 320 seconds of burn time
        furnace.litTimeRemaining = 6400;
        furnace.litTotalTime     = 1600;

        // The LIT state is what makes the furnace look lit. UPDATE_ALL notifies neighbours and
        // clients.
        BlockState newState = state.setValue(AbstractFurnaceBlock.LIT, true);
        level.setBlock(pos, newState, Block.UPDATE_ALL);
        // Marks the block entity dirty so the new burn values are saved.
        furnace.setChanged();
    }

    // ── Damage helper ────────────────────────────────────────────────────────

    private static double scaledDamage(ServerPlayer player, PlayerData data, double base) {
        int tier = SpellApplier.getMagicTier(data);
        double tierScaled = base * (1.0 + tier * 0.05);
        // Tier scaling is applied first, then staffBoost on the result.
        return SpellApplier.staffBoost(player, tierScaled);
    }

    /** Return {@code origin} offset by a random unit cube scaled by {@code spread}. */
    static Vec3 jitteredOrigin(Vec3 origin, RandomSource rng, double spread) {
        // Each axis is offset uniformly within [-spread, spread). With 0.35, each coordinate moves
        // at most 0.35 blocks.
        return origin.add(
                (rng.nextDouble() * 2.0 - 1.0) * spread,
                (rng.nextDouble() * 2.0 - 1.0) * spread,
                (rng.nextDouble() * 2.0 - 1.0) * spread);
    }
}
