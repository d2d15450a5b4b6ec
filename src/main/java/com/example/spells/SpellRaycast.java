package com.example.spells;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared spell targeting: radius gathers, the looked-at entity or block, and
 * particle lines between two points.
 */
public final class SpellRaycast {

    private SpellRaycast() {}

    /** Living entities (alive, not {@code exclude}) whose feet are within {@code radius} of {@code center}. */
    public static List<LivingEntity> entitiesInRadius(Level level, Vec3 center, double radius, Entity exclude) {
        AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        double r2 = radius * radius;
        return level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != exclude && e.isAlive() && e.distanceToSqr(center) <= r2);
    }

    /** The living entity under the crosshair within {@code maxDistance}, not behind a block; null if none. */
    public static LivingEntity entityRaycast(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(maxDistance));
        BlockHitResult blockHit = blockRaycast(player, maxDistance);
        double maxSq = blockHit.getType() == HitResult.Type.MISS
                ? maxDistance * maxDistance
                : eye.distanceToSqr(blockHit.getLocation());
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(maxDistance)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, searchBox,
                e -> !e.isSpectator() && e.isPickable() && e != player && e instanceof LivingEntity,
                maxSq);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Where the caster's line of sight meets a block, or the far end of the ray on a miss. */
    public static Vec3 blockRaycastEnd(LivingEntity caster, double maxDistance) {
        Vec3 eye = caster.getEyePosition();
        Vec3 end = eye.add(caster.getViewVector(1.0f).scale(maxDistance));
        BlockHitResult hit = clip(caster, eye, end);
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** The block the player looks at within {@code maxDistance} (type MISS when none). */
    public static BlockHitResult blockRaycast(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.getEyePosition();
        return clip(player, eye, eye.add(player.getViewVector(1.0f).scale(maxDistance)));
    }

    private static BlockHitResult clip(Entity caster, Vec3 from, Vec3 to) {
        return caster.level().clip(new ClipContext(from, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, caster));
    }

    /** Particles every {@code spacing} blocks from {@code from} to {@code to}. */
    public static void spawnParticlesAlongLine(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle,
                                               double spacing, int countPerPoint, double spread) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) (length / spacing));
        Vec3 step = to.subtract(from).scale(1.0 / steps);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(step.scale(i));
            level.sendParticles(particle, p.x, p.y, p.z, countPerPoint, spread, spread, spread, 0.0);
        }
    }
}
