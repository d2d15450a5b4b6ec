package com.example.network;

import com.example.mobs.MobTierTracker;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * Sends mob Adventurer levels to clients: to everyone in the mob's level when the level is set,
 * and to a player who starts seeing a levelled mob.
 */
public final class MobLevelSyncHandler {
    private MobLevelSyncHandler() {}

    public static void register() {
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            if (!(entity instanceof Mob mob)) return;
            int level = MobTierTracker.getLevel(mob.getUUID());
            if (level > 0) ServerPlayNetworking.send(player, new MobLevelSyncPacket(mob.getId(), level));
        });
    }

    public static void broadcastLevel(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        MobLevelSyncPacket packet = new MobLevelSyncPacket(mob.getId(), MobTierTracker.getLevel(mob.getUUID()));
        for (ServerPlayer player : level.players()) {
            ServerPlayNetworking.send(player, packet);
        }
    }
}
