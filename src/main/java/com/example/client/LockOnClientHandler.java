package com.example.client;

import com.example.network.LockOnPacket;
import com.example.network.LockOnSyncPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client side of lock-on (guide: "on Level 5 your eyes evolve and you can lock on into targets").
 * The lock-on key asks the server to lock on to the living entity the player looks at, or to
 * release the current lock; the server answers with the locked entity (or none), and while a
 * lock holds the player's view follows the target.
 */
public final class LockOnClientHandler {

    /** Same reach as the server's lock range. */
    private static final double LOCK_RANGE = 32.0;

    /**
     * Null until register() runs; the tick handler that reads it is only added after it is set.
     */
    private static KeyMapping LOCK_ON_KEY; // default Z

    /** Entity id of the locked target as the server last confirmed it; -1 when none. */
    private static int lockedEntityId = -1;

    private LockOnClientHandler() {}

    public static void register() {
        LOCK_ON_KEY = KeyMappingHelper.registerKeyMapping(
            new KeyMapping("key.adventurermod.lock_on", InputConstants.Type.KEYSYM, 90, AdventurerKeybindings.CATEGORY)); // Z

        // The write is queued onto the client thread, where the tick handler reads lockedEntityId.
        ClientPlayNetworking.registerGlobalReceiver(LockOnSyncPacket.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> lockedEntityId = payload.entityId()));

        // Clears the lock on leaving so a stale id from the old world cannot steer the view in the
        // next one.
        ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> client.execute(() -> lockedEntityId = -1));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) return;

            // Drains every press queued this tick. lockedEntityId only changes when the server
            // replies, so two presses in one tick send the same request twice.
            while (LOCK_ON_KEY.consumeClick()) {
                if (lockedEntityId >= 0) {
                    // The client does not clear its own lock: -1 asks the server to release, and
                    // the sync reply clears it.
                    ClientPlayNetworking.send(new LockOnPacket(-1));
                } else {
                    LivingEntity target = lookedAtTarget(client.player);
                    // Nothing is sent when no living entity is under the crosshair.
                    if (target != null) ClientPlayNetworking.send(new LockOnPacket(target.getId()));
                }
            }

            if (lockedEntityId >= 0) {
                Entity target = client.level.getEntity(lockedEntityId);
                // The target may not be loaded on this client; the lock then stays but the view is
                // not turned.
                if (target != null) faceTarget(client.player, target);
            }
        });
    }

    /** The living entity under the crosshair within {@link #LOCK_RANGE}; null if none. */
    static LivingEntity lookedAtTarget(LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        Vec3 end = eye.add(look.scale(LOCK_RANGE));
        // The player's box is stretched 32 blocks along the look and grown by 1, so entities whose
        // boxes stick past the ray are still candidates.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(LOCK_RANGE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, searchBox,
                e -> !e.isSpectator() && e.isPickable() && e != player && e instanceof LivingEntity,
                LOCK_RANGE * LOCK_RANGE);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Turns the player's view to the target's eyes. */
    private static void faceTarget(LocalPlayer player, Entity target) {
        Vec3 delta = target.getEyePosition().subtract(player.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        // atan2 measures from +X, but yaw 0 faces +Z. A target due +Z gives atan2(1, 0) = 90°, and
        // 90 - 90 = 0.
        float yRot = (float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0);
        // Negated because negative pitch looks up: a target above gives delta.y > 0 and so xRot <
        // 0.
        float xRot = (float) -Math.toDegrees(Math.atan2(delta.y, horizontal));
        player.setYRot(yRot);
        player.setXRot(xRot);
        // The head yaw is set too, so the head turns with the body yaw.
        player.setYHeadRot(yRot);
    }
}
