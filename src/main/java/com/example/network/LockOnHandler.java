package com.example.network;

import com.example.PlayerDataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Lock-on (guide: "on Level 5 your eyes evolve and you can lock on into targets"). The client asks to
 * lock on to an entity (or release); the server checks the level, the target and the range, keeps the
 * lock and tells the client, and drops it when the target dies, leaves or gets too far.
 */
public class LockOnHandler {

    private static final int LOCK_ON_LEVEL = 5;
    private static final double LOCK_RANGE = 32.0;
    private static final double BREAK_RANGE = 48.0;

    // playerUUID -> entity id of the locked target
    private static final Map<UUID, Integer> lockedTargets = new HashMap<>();

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(LockOnPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            int entityId = payload.entityId();
            context.server().execute(() -> handleLockOn(player, entityId));
        });
    }

    private static void handleLockOn(ServerPlayer player, int entityId) {
        lockedTargets.remove(player.getUUID());
        if (entityId >= 0) {
            if (PlayerDataManager.get(player).level < LOCK_ON_LEVEL) {
                player.sendSystemMessage(Component.literal("§cYour eyes evolve at Adventurer Level " + LOCK_ON_LEVEL
                        + " — only then can you lock on to targets."), true);
            } else if (isValidTarget(player, player.level().getEntity(entityId), LOCK_RANGE)) {
                lockedTargets.put(player.getUUID(), entityId);
                ServerPlayNetworking.send(player, new LockOnSyncPacket(entityId));
                return;
            }
        }
        ServerPlayNetworking.send(player, new LockOnSyncPacket(-1));
    }

    private static boolean isValidTarget(ServerPlayer player, Entity entity, double range) {
        return entity instanceof LivingEntity target && target != player && target.isAlive()
                && !target.isRemoved() && player.isAlive() && player.distanceTo(target) <= range;
    }

    public static void clearOnLogout(ServerPlayer player) {
        lockedTargets.remove(player.getUUID());
    }

    /** Drops locks whose target is gone, dead or out of range. */
    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> it = lockedTargets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            if (player == null) {
                it.remove();
            } else if (!isValidTarget(player, player.level().getEntity(e.getValue()), BREAK_RANGE)) {
                it.remove();
                ServerPlayNetworking.send(player, new LockOnSyncPacket(-1));
            }
        }
    }
}
