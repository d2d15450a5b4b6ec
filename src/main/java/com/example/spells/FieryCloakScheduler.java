/*
 * Tracks players by UUID from start until stop, and onServerTick, which acts only on even server
 * tick counts, runs the cloak effects for each online player in that set. Each pass sends flame,
 * lava, small-flame and smoke packets to other players within 64 blocks, a smaller particle set to
 * the cloaked player alone, ember bursts and a fire sound, then calls burnNearbyProjectiles. That
 * helper scans a cube around the player, keeps only live projectiles whose registry id is in a
 * fixed set and that the player did not launch, and sets them burning.
 */
package com.example.spells;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs every 2 ticks and for every player with the Fiery Cloak toggle active:
 *   • Spawns fire particles around them within 64-block tracking range.
 *   • Ignites any BURNABLE_PROJECTILE_TYPES entity within 10 blocks (100 ticks).
 */
public class FieryCloakScheduler {

    /**
     * With 2, the modulo check in onServerTick lets tick 100 run and makes tick 101 return at
     * once.
     */
    private static final int INTERVAL_TICKS = 2;

    // ── Projectile igniting ──────────────────────────────────────────────────

    private static final double PROJECTILE_BURN_RADIUS = 10.0;
    /**
     * Applied with a set rather than an add, so a projectile that stays in range is reset to 100
     * on every pass instead of stacking.
     */
    private static final int    PROJECTILE_FIRE_TICKS  = 100;

    /**
     * Compared against the full "namespace:path" key string, so a projectile type not listed here
     * is never set alight, even though it passes the Projectile filter.
     */
    private static final Set<String> BURNABLE_PROJECTILE_TYPES = Set.of(
            "minecraft:arrow",
            "minecraft:spectral_arrow",
            "minecraft:egg",
            "minecraft:snowball",
            "minecraft:potion",
            "minecraft:ender_pearl",
            "minecraft:llama_spit",
            "minecraft:dragon_fireball",
            "minecraft:wither_skull",
            "minecraft:shulker_bullet",
            "minecraft:fireball",
            "minecraft:small_fireball"
    );

    /**
     * A copy-on-write set, so start and stop can change membership while onServerTick is reading
     * it.
     */
    private static final Set<UUID> active = new CopyOnWriteArraySet<>();

    public static void start(ServerPlayer player) { active.add(player.getUUID()); }
    public static void stop(ServerPlayer player)  { active.remove(player.getUUID()); }

    public static void onServerTick(MinecraftServer server) {
        int tick = server.getTickCount();
        if (tick % INTERVAL_TICKS != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!active.contains(player.getUUID())) continue;
            // Players outside a ServerLevel are skipped, because the ember bursts, sound and
            // projectile scan all need that level.
            if (!(player.level() instanceof ServerLevel level)) continue;
            double headX = player.getX();
            // The point one block above the feet is the centre for every particle this pass sends.
            double headY = player.getY() + 1.0;
            double headZ = player.getZ();

            // ── Particles visible to everyone within 64 blocks ───────────────
            for (ServerPlayer watcher : server.getPlayerList().getPlayers()) {
                // The cloaked player gets a separate, smaller set of particles below instead of
                // this one.
                if (watcher == player) continue;
                // 4096 is 64 squared, so no square root is needed; a watcher 65 blocks away (4225)
                // receives nothing.
                if (watcher.distanceToSqr(player) > 4096.0) continue;
                // All four packets share a spread of 0.5, 1.0, 0.5 around the chest point; counts
                // are 30 flames and 10 each of the others per pass.
                watcher.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.FLAME, true, false,
                        headX, headY, headZ, 0.5f, 1.0f, 0.5f, 0f, 30));

                watcher.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.LAVA, true, false,
                        headX, headY, headZ, 0.5f, 1.0f, 0.5f, 1.0f, 10));

                watcher.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SMALL_FLAME, true, false,
                        headX, headY, headZ, 0.5f, 1.0f, 0.5f, 0.04f, 10));

                watcher.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SMOKE, true, false,
                        headX, headY, headZ, 0.5f, 1.0f, 0.5f, 0f, 10));
            }

            // ── Extra particles visible only to the player ───────────────────
            player.connection.send(new ClientboundLevelParticlesPacket(
                    ParticleTypes.FLAME, true, false,
                    headX, headY, headZ, 0.3f, 0.8f, 0.3f, 0f, 4));

            player.connection.send(new ClientboundLevelParticlesPacket(
                    ParticleTypes.SMALL_FLAME, true, false,
                    headX, headY, headZ, 0.3f, 0.8f, 0.3f, 0.04f, 2));

            CustomFireEmbers.burst(level, new Vec3(headX, headY, headZ), false, 2, 0.5, 0.9f);
            // burst goes out through the level, while burstToPlayer sends a smaller one to this
            // player only.
            CustomFireEmbers.burstToPlayer(player, new Vec3(headX, headY, headZ), false, 1, 0.3, 0.7f);

            // ── Ambient sound ────────────────────────────────────────────────
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 1.0f, 1.0f);

            // ── Burn nearby flammable projectiles ────────────────────────────
            burnNearbyProjectiles(player, level);
        }
    }

    // ── Helper methods ───────────────────────────────────────────────────────

    /** Ignites qualifying Minecraft projectiles within PROJECTILE_BURN_RADIUS. */
    private static void burnNearbyProjectiles(ServerPlayer player, ServerLevel level) {
        Vec3 pos = player.position();
        // A cube with a half-width of 10, so a projectile near a corner, up to about 17.3 blocks
        // away, still counts.
        AABB box = new AABB(
                pos.x - PROJECTILE_BURN_RADIUS, pos.y - PROJECTILE_BURN_RADIUS, pos.z - PROJECTILE_BURN_RADIUS,
                pos.x + PROJECTILE_BURN_RADIUS, pos.y + PROJECTILE_BURN_RADIUS, pos.z + PROJECTILE_BURN_RADIUS);

        // The player is passed as the excluded entity, and the predicate keeps only projectiles
        // that are still alive.
        for (Entity e : level.getEntities(player, box,
                ent -> ent instanceof Projectile && ent.isAlive())) {
            String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            if (!BURNABLE_PROJECTILE_TYPES.contains(typeId)) continue;
            if (e instanceof Projectile proj) {
                Entity owner = proj.getOwner();
                // Projectiles the player launched are left alone; ownerless ones, where getOwner
                // is null, are still set alight.
                if (owner != null && owner.getUUID().equals(player.getUUID())) continue;
            }
            e.setRemainingFireTicks(PROJECTILE_FIRE_TICKS);
            level.sendParticles(ParticleTypes.FLAME,
                    e.getX(), e.getY(), e.getZ(),
                    20, 0.22, 0.22, 0.22, 0.13);
            CustomFireEmbers.burst(level, e.position(), false, 6, 0.25, 0.8f);
        }
    }
}
