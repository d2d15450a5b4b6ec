package com.example;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Legacy save system for the adventurer mod's per-player data.
 * <p>
 * The legacy NBT files are at: world/adventurermod/<uuid>.nbt
 */
public class AdventurerSaveData {

    // ── Internal helpers ──────────────────────────────────────────

    private static File getSaveFile(UUID uuid, MinecraftServer server) {
        // Creating the folder here means even a load of a missing file leaves an empty
        // adventurermod folder behind. The mkdirs result is not checked, so a folder that cannot
        // be made shows up only when the write fails.
        File dir = new File(server.getWorldPath(LevelResource.ROOT).toFile(), "adventurermod");
        if (!dir.exists()) dir.mkdirs();
        // One file per player, named by the UUID's standard string form plus ".nbt".
        return new File(dir, uuid + ".nbt");
    }

    // ── Public API ────────────────────────────────────────────────

    /**
     * Save adventurer data for the given player to disk.
     * Preferred API — resolves the server internally.
     */
    public static void save(ServerPlayer player, CompoundTag nbt) {
        saveLegacy(player.getUUID(), nbt, player.level().getServer());
    }

    /**
     * Load adventurer data for the given player from disk.
     * Preferred API — resolves the server internally.
     *
     * @return the compound tag, or null if the file doesn't exist
     */
    public static CompoundTag load(ServerPlayer player) {
        return loadLegacy(player.getUUID(), player.level().getServer());
    }

    // ── Legacy API (backward compatible) ───────────────────────────

    /**
     * Save adventurer data for the given UUID to disk.
     */
    public static void saveLegacy(UUID uuid, CompoundTag nbt, MinecraftServer server) {
        try {
            // Write errors are logged and swallowed, so callers are never told that a save failed.
            NbtIo.write(nbt, getSaveFile(uuid, server).toPath());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to save adventurermod data for " + uuid, e);
        }
    }

    /**
     * Load adventurer data for the given UUID from disk.
     *
     * @return the compound tag, or null if the file doesn't exist or can't be read
     */
    public static CompoundTag loadLegacy(UUID uuid, MinecraftServer server) {
        File file = getSaveFile(uuid, server);
        // A missing file returns null without logging. Callers get the same null for a first-time
        // player and for an unreadable file.
        if (!file.exists()) return null;
        try {
            return NbtIo.read(file.toPath());
        } catch (IOException e) {
            ExampleMod.LOGGER.error("Failed to load adventurermod data for " + uuid, e);
            return null;
        }
    }

    /** @deprecated Use {@link #save(ServerPlayer, CompoundTag)} — avoids needing the server. */
    @Deprecated
    public static void save(UUID uuid, CompoundTag nbt, MinecraftServer server) {
        saveLegacy(uuid, nbt, server);
    }

    /** @deprecated Use {@link #load(ServerPlayer)} — avoids needing the server. */
    @Deprecated
    public static CompoundTag load(UUID uuid, MinecraftServer server) {
        return loadLegacy(uuid, server);
    }
}
