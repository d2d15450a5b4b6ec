/*
 * Teleports the casting player to the point they look at and draws a dust trail between the old
 * and new spots. cast works out a tier-scaled range, casts a block ray, and picks a standing spot
 * from the face it hit or from the ray's far end. It then plays effects at the departure point,
 * moves the player, and plays effects at the arrival point. Subclasses change the range per tier
 * and add trail flourishes through the two protected hooks.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shadow Warp: teleports the caster to where they look, leaving a black
 * dust trail. Range 20 blocks + 10 per magic tier. A looked-at block puts the
 * caster in the space in front of the face that was hit.
 */
public class ShadowWarpSpell implements Spell {

    private static final double BASE_RANGE = 20.0;
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(0xFF000000, 1.5f);

    @Override public String id()            { return "shadow_warp"; }
    @Override public int    manaCost()      { return 25; }
    @Override public int    cooldownTicks() { return 100; }
    @Override public double expReward()     { return 8.0; }

    protected double rangePerTier() { return 10.0; }

    /** Extra flourish along the trail; none for the shadow version. */
    protected void trailExtra(ServerLevel level, Vec3 from, Vec3 to) {}

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        // Before staffBoost, the range is 20 plus rangePerTier for each tier: tier 2 gives 20 + 2
        // × 10 = 40 blocks.
        double range = SpellApplier.staffBoost(player,
                BASE_RANGE + SpellApplier.getMagicTier(data) * rangePerTier());
        BlockHitResult hit = SpellRaycast.blockRaycast(player, range);
        // Hitting a block's underside steps two blocks down, so the player's two-block-tall body
        // fits beneath it; any other face steps one block out. On a miss, the destination is the
        // far end of the ray from the eye.
        Vec3 dest = hit.getType() == HitResult.Type.BLOCK
                ? Vec3.atBottomCenterOf(hit.getBlockPos().relative(hit.getDirection(),
                        hit.getDirection() == Direction.DOWN ? 2 : 1))
                : SpellRaycast.blockRaycastEnd(player, range);

        // Both ends of the trail sit one block above the feet.
        Vec3 from = player.position().add(0, 1.0, 0);
        Vec3 to = dest.add(0, 1.0, 0);
        SpellRaycast.spawnParticlesAlongLine(level, from, to, BLACK_DUST, 0.4, 4, 0.15);
        trailExtra(level, from, to);
        level.sendParticles(ParticleTypes.SQUID_INK, player.getX(), player.getY() + 1.0, player.getZ(), 40, 0.4, 0.8, 0.4, 0.05);
        // This sound plays before the teleport, so it sounds at the departure spot; the one after
        // teleportTo sounds at the arrival.
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.6f);

        player.teleportTo(level, dest.x, dest.y, dest.z, Set.of(), player.getYRot(), player.getXRot(), true);
        // Clears the fall distance built up before the warp, so landing deals no fall damage for
        // it.
        player.fallDistance = 0;
        level.sendParticles(BLACK_DUST, dest.x, dest.y + 1.0, dest.z, 60, 0.4, 0.8, 0.4, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.8f);
    }
}
