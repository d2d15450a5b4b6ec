package com.example.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Client-side cache of mob Adventurer levels by entity id, filled from the server's level syncs.
 */
public final class MobLevelClientCache {

    private static final Map<Integer, Integer> levels = new HashMap<>();

    private MobLevelClientCache() {}

    public static void register() {
        // Entity ids are only valid while the entity is loaded and for this connection.
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> levels.remove(entity.getId()));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> levels.clear());
    }

    public static void set(int entityId, int level) {
        levels.put(entityId, level);
    }

    /** The cached level of the entity with this id, or 0 when none was received. */
    public static int get(int entityId) {
        return levels.getOrDefault(entityId, 0);
    }
}
