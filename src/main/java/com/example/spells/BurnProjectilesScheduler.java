package com.example.spells;

import com.example.Skill;

import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.AABB;

/**
 * Server-side handler for burning projectiles around a player.
 * While the player has a fire-cloak toggle active (Fiery Cloak or Soul
 * Fiery Cloak), every burnable projectile not owned by the player within
 * {@link #BURN_RADIUS} has a
 * roughly 33% chance per tick to burst into particles and despawn. The
 * player is not damaged.
 */
public class BurnProjectilesScheduler {

    /** Radius around the player in which projectiles are burned. */
    private static final double BURN_RADIUS = 5.0;

    /** Particle burst on despawn. */
    private static final double PARTICLE_SPREAD = 0.22;
    private static final double PARTICLE_SPEED = 0.13;
    private static final int PARTICLE_COUNT = 20;

    /** Random tick gate: 1-in-3 chance to burn a projectile per tick. */
    private static final Random RANDOM = new Random();

    /**
     * Call once at startup. Each call adds another tick listener, and every listener rolls its own
     * 1-in-3 chance, so a second call would raise the real burn rate.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // This binds the player's level as a ServerLevel, which the entity query and
                // sendParticles below need.
                if (!(player.level() instanceof ServerLevel level)) continue;

                Skill activeToggle = ActiveToggleTracker.getActive(player.getUUID());
                // Any other toggle, or none at all, leaves this player's surroundings untouched.
                if (activeToggle != Skill.FIERY_CLOAK && activeToggle != Skill.SOUL_FIERY_CLOAK) continue;

                boolean isSoul = activeToggle == Skill.SOUL_FIERY_CLOAK;

                // The inflated box is a cube, so its corners reach past BURN_RADIUS. The distance
                // check in the filter trims the catch to a sphere of 5 blocks.
                AABB searchBox = player.getBoundingBox().inflate(BURN_RADIUS);
                // The cast to Projectile is safe because isBurnableProjectile runs first and &&
                // stops on false. Projectiles owned by this player are kept, so their own shots
                // fly through the cloak.
                List<Entity> nearby = level.getEntities(player, searchBox, e ->
                    isBurnableProjectile(e) && ((Projectile) e).getOwner() != player
                        && e.distanceTo(player) <= BURN_RADIUS
                );

                for (Entity projectile : nearby) {
                    // Each projectile is rolled again on every tick it stays in range. One that
                    // stays 3 ticks survives with (2/3)^3, about 30%.
                    if (RANDOM.nextInt(3) != 0) continue;

                    if (isSoul) {
                        level.sendParticles(
                            ParticleTypes.SOUL_FIRE_FLAME,
                            projectile.getX(), projectile.getY(), projectile.getZ(),
                            PARTICLE_COUNT, PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPEED
                        );
                    } else {
                        level.sendParticles(
                            ParticleTypes.FLAME,
                            projectile.getX(), projectile.getY(), projectile.getZ(),
                            PARTICLE_COUNT, PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPREAD, PARTICLE_SPEED
                        );
                    }
                    // Custom embers are layered over the vanilla flames: 6 particles, 0.2 spread,
                    // 0.8 size.
                    CustomFireEmbers.burst(level, projectile.position(), isSoul, 6, 0.2, 0.8f);

                    // Positions for the particles are read before removal. discard removes the
                    // projectile outright, so it never reaches its impact.
                    projectile.discard();
                }
            }
        });
    }

    /** True if {@code e} is a projectile we should burn; of the arrow types only plain and spectral arrows qualify. */
    private static boolean isBurnableProjectile(Entity e) {
        if (!(e instanceof Projectile)) return false;
        // Arrows are checked by exact type id, so every other AbstractArrow (a trident, for
        // example) is refused here, not in the switch.
        if (e instanceof AbstractArrow) {
            String key = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            return key.equals("minecraft:arrow") || key.equals("minecraft:spectral_arrow");
        }
        // Non-arrow projectiles are burned only when their registry id is listed. Any unlisted or
        // modded type falls to default and is left alone.
        return switch (BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()) {
            case "minecraft:snowball",
                 "minecraft:egg",
                 "minecraft:ender_pearl",
                 "minecraft:potion",
                 "minecraft:fireball",
                 "minecraft:small_fireball",
                 "minecraft:dragon_fireball",
                 "minecraft:wither_skull",
                 "minecraft:shulker_bullet",
                 "minecraft:llama_spit" -> true;
            default -> false;
        };
    }
}
