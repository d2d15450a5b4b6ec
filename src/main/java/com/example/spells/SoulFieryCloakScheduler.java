/*
 * Keeps a set of player UUIDs with the cloak running and, on every second server tick, drives the
 * cloak's visuals and projectile effect for each online player in that set. start and stop only
 * add or remove the UUID; nothing happens unless onServerTick is called from the server tick loop.
 * For each active player it sends soul particle packets directly to other players within 64 blocks
 * and a smaller set to the owner, spawns embers and plays a sound. It then sets fire to listed
 * projectile types near the player that the player did not fire.
 */
package com.example.spells;

import java.util.List;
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
 * Server-tick scheduler that sends soul fire particles to nearby players
 * for all players with soul_fiery_cloak toggled on, and sets nearby
 * projectiles from other sources on fire.
 */
public class SoulFieryCloakScheduler {
    /**
     * Effects run only when the server tick count divides evenly by this, so at 2 they fire ten
     * times a second at twenty ticks per second.
     */
    private static final int INTERVAL_TICKS = 2;
    private static final double PROJECTILE_BURN_RADIUS = 10.0;
    /**
     * Five seconds at twenty ticks per second, which is 100 fire ticks.
     */
    private static final int PROJECTILE_FIRE_TICKS = 20 * 5;

    /**
     * Projectiles are matched by registry id string, so only these vanilla types are set alight;
     * any other projectile type is ignored.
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
     * A copy-on-write set, so start and stop can change membership while ticks read it, without
     * extra locking. It is keyed by UUID, so lookups match a player by id rather than by
     * ServerPlayer instance.
     */
    private static final Set<UUID> active = new CopyOnWriteArraySet<>();

    public static void start(ServerPlayer player) {
        active.add(player.getUUID());
    }

    public static void stop(ServerPlayer player) {
        active.remove(player.getUUID());
    }

    public static void onServerTick(MinecraftServer server) {
        int now = server.getTickCount();
        // Skips odd ticks: tick 41 returns early and tick 42 runs.
        if (now % INTERVAL_TICKS != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!active.contains(player.getUUID())) continue;
            // Players not in a ServerLevel are passed over, because the level-wide particles,
            // sound and entity query below need one.
            if (!(player.level() instanceof ServerLevel level)) continue;

            double x = player.getX();
            double y = player.getY() + 1.0;
            double z = player.getZ();

            // Each other player within 64 blocks (the squared distance is compared against 4096)
            // gets packets sent directly. The owner is excluded here and gets a smaller, tighter
            // spread below instead.
            for (ServerPlayer observer : server.getPlayerList().getPlayers()) {
                if (observer == player) continue;
                if (observer.distanceToSqr(player) > 64 * 64) continue;

                // Soul flames
                observer.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SOUL_FIRE_FLAME, true, false,
                        x, y, z, 0.5f, 1.0f, 0.5f, 0.0f, 30));
                // Soul trail
                observer.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SOUL, true, false,
                        x, y, z, 0.5f, 1.0f, 0.5f, 1.0f, 10));
                // Slow-moving soul flames
                observer.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SOUL_FIRE_FLAME, true, false,
                        x, y, z, 0.5f, 1.0f, 0.5f, 0.04f, 10));
                // Still soul wisps
                observer.connection.send(new ClientboundLevelParticlesPacket(
                        ParticleTypes.SOUL, true, false,
                        x, y, z, 0.5f, 1.0f, 0.5f, 0.0f, 10));
            }

            // Owner's close-up
            player.connection.send(new ClientboundLevelParticlesPacket(
                    ParticleTypes.SOUL_FIRE_FLAME, true, false,
                    x, y, z, 0.3f, 0.8f, 0.3f, 0.0f, 4));
            player.connection.send(new ClientboundLevelParticlesPacket(
                    ParticleTypes.SOUL, true, false,
                    x, y, z, 0.3f, 0.8f, 0.3f, 0.04f, 2));

            // Fire embers rising around player
            CustomFireEmbers.burst(level,
                    new Vec3(x, y, z), true, 2, 0.5, 0.9f);
            CustomFireEmbers.burstToPlayer(player,
                    new Vec3(x, y, z), true, 1, 0.3, 0.7f);

            // Ambient soul crackle
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 0.6f, 0.8f);

            // Runs once per active player per interval, so a projectile near two cloaked players
            // has its fire timer set by each of them.
            burnNearbyProjectiles(player, level);
        }
    }

    private static void burnNearbyProjectiles(ServerPlayer player, ServerLevel level) {
        Vec3 pos = player.position();
        // A cube reaching 10 blocks in each direction, 20 blocks on a side. No sphere check
        // follows, so projectiles in the corners, more than 10 blocks away, are included.
        AABB box = new AABB(
                pos.x - PROJECTILE_BURN_RADIUS, pos.y - PROJECTILE_BURN_RADIUS, pos.z - PROJECTILE_BURN_RADIUS,
                pos.x + PROJECTILE_BURN_RADIUS, pos.y + PROJECTILE_BURN_RADIUS, pos.z + PROJECTILE_BURN_RADIUS);

        // Passing the player as the excluded entity keeps the player out, and the predicate
        // narrows the result to live projectiles.
        List<Entity> entities = level.getEntities(player, box,
                e -> e instanceof Projectile && e.isAlive());

        for (Entity entity : entities) {
            // A skeleton's arrow yields minecraft:arrow and is kept, while a trident's id is not
            // in the set and is skipped.
            String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
            if (!BURNABLE_PROJECTILE_TYPES.contains(typeId)) {
                continue;
            }
            // Projectiles the cloaked player fired are left alone, compared by UUID; projectiles
            // with no owner fall through and burn.
            if (entity instanceof Projectile proj) {
                Entity owner = proj.getOwner();
                if (owner != null && owner.getUUID().equals(player.getUUID())) {
                    continue;
                }
            }
            // Fire ticks are set, not added, so passes every two ticks hold the timer at 100
            // instead of stacking it.
            entity.setRemainingFireTicks(PROJECTILE_FIRE_TICKS);
            // Flames and embers on the burning projectile
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    entity.getX(), entity.getY(), entity.getZ(),
                    20, 0.22, 0.22, 0.22, 0.13);
            CustomFireEmbers.burst(level, entity.position(), true, 6, 0.25, 0.8f);
        }
    }
}
