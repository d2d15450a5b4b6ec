package com.example.mobs;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI goal that periodically teleports a mob to a safe spot 4–5 blocks from
 * the closest player in its dimension.
 *
 * <h3>Trigger conditions</h3>
 * <ul>
 *   <li>The nearest player is 1–10 blocks away (Euclidean distance).</li>
 *   <li>The nearest player is never <em>closer</em> than 1 block and never
 *       <em>further</em> than 10 blocks — distances outside this range are
 *       ignored entirely.</li>
 * </ul>
 *
 * <h3>Landing spot</h3>
 * The mob teleports to a random position 4–5 blocks from the target player,
 * where the floor block (one below the spot) is solid and both the spot itself
 * and the block above are not solid.  Random slots are sampled up to 16 times;
 * the first valid one is used.  If no valid spot is found the teleport is
 * silently skipped and the cooldown resets.
 *
 * <h3>Suffocation rescue behavior</h3>
 * {@link #forceTeleport()} reuses the same teleport actuator, but is called
 * externally when the mob is taking suffocation damage. It ignores the hunting
 * distance window above, and picks a random safe landing spot around the
 * <em>mob</em> itself (within 10 blocks) rather than around a player.
 */
public class TeleportToPlayerGoal extends Goal {

    private static final int COOLDOWN_TICKS = 200; // 10 seconds at 20 tps
    private static final double MIN_TRIGGER_DISTANCE = 1.0;
    private static final double MAX_TRIGGER_DISTANCE = 10.0;
    private static final double SUFFOCATION_MAX_TELEPORT_DISTANCE = 10.0;

    private final Mob mob;
    private final ServerLevel serverLevel;
    /**
     * 400 ticks (20 seconds) pass before the first teleport; later teleports wait 200.
     */
    private int ticksLeft = COOLDOWN_TICKS * 2; // initial delay before the first teleport

    public TeleportToPlayerGoal(Mob mob, ServerLevel serverLevel) {
        this.mob = mob;
        this.serverLevel = serverLevel;
        this.setFlags(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean canUse() {
        if (!this.mob.isAlive()) return false;
        return this.hasPlayerInRange();
    }

    @Override
    public boolean canContinueToUse() {
        return false; // teleport is instant and does not require a continuous state
    }

    private boolean hasPlayerInRange() {
        return this.serverLevel.getServer().getPlayerList().getPlayers().stream()
                .filter(p -> p.level() == this.serverLevel)
                .anyMatch(p -> {
                    double dist = this.mob.distanceTo(p);
                    return dist >= MIN_TRIGGER_DISTANCE && dist <= MAX_TRIGGER_DISTANCE;
                });
    }

    @Override
    public void tick() {
        // Pre-decrement: starting from 400, the body runs on the decrement that reaches 0.
        if (--this.ticksLeft > 0) return;
        // The counter is reset before any check, so a skipped attempt (no player, out of range, no
        // landing spot) still waits the full 200 ticks.
        this.ticksLeft = COOLDOWN_TICKS;

        List<ServerPlayer> players = this.serverLevel.getServer().getPlayerList().getPlayers()
                .stream()
                .filter(p -> p.level() == this.serverLevel)
                .toList();
        if (players.isEmpty()) return;

        ServerPlayer target = players.stream()
                .min(Comparator.comparingDouble(this.mob::distanceTo))
                .orElse(null);
        if (target == null) return;

        double dist = this.mob.distanceTo(target);
        // canUse accepts any player in the window, but this uses only the nearest. With the
        // nearest at 0.5 blocks and another at 5, no teleport happens.
        if (dist < MIN_TRIGGER_DISTANCE || dist > MAX_TRIGGER_DISTANCE) return;

        BlockPos landPos = findSafeLandingNearPlayer(target);
        if (landPos == null) return;

        executeTeleport(landPos);
    }

    /**
     * Teleports the mob immediately, regardless of the normal 1-10 block detection
     * distance window or cooldown. Used by the suffocation rescue path: anchors
     * landing-spot search to the <em>mob's own</em> position rather than a player.
     * Resets the regular cooldown afterward so a rescue teleport doesn't cause an
     * immediate second player-hunt teleport on top of it.
     */
    public void forceTeleport() {
        BlockPos landPos = findSafeLandingNearMob();
        if (landPos == null) return;

        executeTeleport(landPos);
        this.ticksLeft = COOLDOWN_TICKS;
    }

    private void executeTeleport(BlockPos landPos) {
        this.serverLevel.sendParticles(ParticleTypes.PORTAL,
                this.mob.getX(), this.mob.getY() + 1.0, this.mob.getZ(),
                100, 0.3, 1.0, 0.3, 1.0);
        this.serverLevel.playSound(null,
                this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 1.1f);

        // Adding 0.5 centres the mob in the block column. Y is the block's bottom, so the feet
        // rest on the solid floor below.
        this.mob.teleportTo(landPos.getX() + 0.5, landPos.getY(), landPos.getZ() + 0.5);

        // The mob's coordinates are read again after teleportTo, so this larger burst appears at
        // the arrival point.
        this.serverLevel.sendParticles(ParticleTypes.PORTAL,
                this.mob.getX(), this.mob.getY() + 1.0, this.mob.getZ(),
                300, 0.3, 1.0, 0.3, 1.0);
    }

    /**
     * Samples random (dx, dz) positions 4–5 blocks from the target's block
     * position, scanning each column from one block above down to three below
     * for the first safe spot. Up to 16 slots are tried; returns null if none
     * qualify.
     */
    private BlockPos findSafeLandingNearPlayer(ServerPlayer target) {
        BlockPos playerPos = target.blockPosition();
        // Unseeded java.util.Random, independent of the world's and the mob's random streams.
        Random rng = new Random();
        for (int attempt = 0; attempt < 16; attempt++) {
            // After rounding, the offset is only roughly 4–5 blocks. For example, dist 4 at 45°
            // gives (3, 3), about 4.24 blocks.
            int dist = 4 + rng.nextInt(2);
            double angle = rng.nextDouble() * Math.PI * 2.0;
            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            if (dx == 0 && dz == 0) {
                dx = dist;
            }
            // The scan runs top-down, so the highest safe spot in a column wins. That is 5 checks
            // per column and at most 80 per call.
            for (int dy = 1; dy >= -3; dy--) {
                BlockPos candidate = playerPos.offset(dx, dy, dz);
                if (isSafeLandingSpot(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private BlockPos findSafeLandingNearMob() {
        BlockPos mobPos = this.mob.blockPosition();
        Random rng = new Random();
        for (int attempt = 0; attempt < 16; attempt++) {
            // Distance is drawn from [1, 10) blocks around the mob itself.
            double dist = MIN_TRIGGER_DISTANCE + rng.nextDouble()
                    * (SUFFOCATION_MAX_TELEPORT_DISTANCE - MIN_TRIGGER_DISTANCE);
            double angle = rng.nextDouble() * Math.PI * 2.0;
            int dx = (int) Math.round(Math.cos(angle) * dist);
            int dz = (int) Math.round(Math.sin(angle) * dist);
            if (dx == 0 && dz == 0) {
                dx = (int) Math.round(dist);
                dz = 0;
            }
            // The column is scanned from 3 above to 3 below (7 checks), reaching higher than the
            // player search so a mob stuck inside blocks can land above them.
            for (int dy = 3; dy >= -3; dy--) {
                BlockPos candidate = mobPos.offset(dx, dy, dz);
                if (isSafeLandingSpot(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * A valid teleport destination has:
     * <ul>
     *   <li>A solid floor block one Y-level below the landing spot.</li>
     *   <li>A non-solid block at the landing spot (where the mob's feet go).</li>
     *   <li>A non-solid block one above the landing spot (where the mob's head goes).</li>
     * </ul>
     */
    private boolean isSafeLandingSpot(BlockPos candidate) {
        BlockPos below = candidate.below();
        boolean floorSolid = this.serverLevel.getBlockState(below).isSolid();
        boolean feetClear = !this.serverLevel.getBlockState(candidate).isSolid();
        boolean headClear = !this.serverLevel.getBlockState(candidate.above()).isSolid();
        // All three conditions must hold, which gives a two-block-tall clear space standing on a
        // solid block.
        return floorSolid && feetClear && headClear;
    }
}
