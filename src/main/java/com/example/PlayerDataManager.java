package com.example;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * In-memory PlayerData per player UUID for the players of this session. Loading and saving go
 * through {@link AdventurerSaveData} in ExampleMod's join and disconnect handlers.
 */
public final class PlayerDataManager {

    private static final Map<UUID, PlayerData> DATA = new HashMap<>();

    private PlayerDataManager() {}

    /** The player's data, created empty on first use; the same object on every call. */
    public static PlayerData get(Player player) {
        return DATA.computeIfAbsent(player.getUUID(), id -> new PlayerData());
    }

    /** Drops the cached data (after it was saved on disconnect). */
    public static void remove(Player player) {
        DATA.remove(player.getUUID());
    }
}
