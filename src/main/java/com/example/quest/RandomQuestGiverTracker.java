/*
 * Keeps the random-giver bookkeeping in one static cached SavedData instance taken from the
 * overworld's data storage. Three maps are kept per villager UUID: when it was registered, how
 * many turn-ins it has taken, and when its cooldown ends. Lookups return neutral answers until
 * load has run. register loads the data itself, while recordTurnedIn and unregisterAndCooldown do
 * nothing if it is not loaded. Every change marks the data dirty so it is written with the world.
 */
package com.example.quest;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The villagers currently serving as random-quest givers. A giver retires after
 * {@link #TURN_INS_BEFORE_RETIRE} turn-ins and then can't be picked again for
 * {@link #COOLDOWN_TICKS}. Saved with the overworld; lazily loaded on first use.
 */
public final class RandomQuestGiverTracker {

    /**
     * recordTurnedIn reports retirement on the third counted turn-in.
     */
    static final int TURN_INS_BEFORE_RETIRE = 3;
    /**
     * Three in-game days, 72000 ticks, added to the game time at unregistering.
     */
    static final long COOLDOWN_TICKS = 24000L * 3;

    private static Data data;
    /**
     * The server the cached data came from; a different server instance forces a reload.
     */
    private static MinecraftServer loadedFor;

    private RandomQuestGiverTracker() {
    }

    public static void load(ServerLevel level) {
        if (data != null && loadedFor == level.getServer()) return;
        loadedFor = level.getServer();
        // Always the overworld's storage, whatever level was passed, so every dimension shares one
        // set of givers.
        data = loadedFor.overworld().getDataStorage().computeIfAbsent(Data.TYPE);
    }

    public static boolean isRegistered(UUID giver) {
        return data != null && data.registeredAt.containsKey(giver);
    }

    public static void register(Villager villager, long gameTime) {
        if (!(villager.level() instanceof ServerLevel level)) return;
        load(level);
        data.registeredAt.put(villager.getUUID(), gameTime);
        // Re-registering starts fresh: old turn-ins and any pending cooldown are dropped.
        data.turnIns.remove(villager.getUUID());
        data.cooldownUntil.remove(villager.getUUID());
        data.setDirty();
    }

    /** Counts a turn-in at this giver; true when it has given enough quests and should retire. */
    public static boolean recordTurnedIn(UUID giver) {
        if (data == null || !data.registeredAt.containsKey(giver)) return false;
        // merge starts a missing count at 1: with two earlier turn-ins this yields 3, which meets
        // the limit. The giver is not unregistered here.
        int count = data.turnIns.merge(giver, 1, Integer::sum);
        data.setDirty();
        return count >= TURN_INS_BEFORE_RETIRE;
    }

    public static void unregisterAndCooldown(UUID giver, long gameTime) {
        if (data == null) return;
        data.registeredAt.remove(giver);
        data.turnIns.remove(giver);
        // isOnCooldown is true only while game time is below this value, so the villager is
        // eligible again at exactly gameTime + 72000.
        data.cooldownUntil.put(giver, gameTime + COOLDOWN_TICKS);
        data.setDirty();
    }

    static boolean isOnCooldown(UUID giver, long gameTime) {
        Long until = data == null ? null : data.cooldownUntil.get(giver);
        return until != null && gameTime < until;
    }

    /** Game time the giver was registered at, or -1 when it isn't one. */
    static long registeredAt(UUID giver) {
        Long at = data == null ? null : data.registeredAt.get(giver);
        return at == null ? -1 : at;
    }

    static final class Data extends SavedData {
        static final Codec<Data> CODEC = CompoundTag.CODEC.xmap(Data::fromNbt, Data::toNbt);
        static final SavedDataType<Data> TYPE = new SavedDataType<>(
                "adventurermod_random_quest_givers", Data::new, CODEC, null);

        final Map<UUID, Long> registeredAt = new HashMap<>();
        final Map<UUID, Integer> turnIns = new HashMap<>();
        final Map<UUID, Long> cooldownUntil = new HashMap<>();

        private static Data fromNbt(CompoundTag tag) {
            Data d = new Data();
            // A missing list loads as empty, and each field of an entry is optional, so an entry
            // may fill any subset of the three maps.
            ListTag list = tag.getList("givers").orElse(new ListTag());
            for (int i = 0; i < list.size(); i++) {
                list.getCompound(i).ifPresent(c -> {
                    UUID id = ActiveQuest.uuid(c.getString("uuid").orElse(null));
                    // Entries whose uuid is missing or unreadable by ActiveQuest.uuid are skipped.
                    if (id == null) return;
                    c.getLong("registeredAt").ifPresent(t -> d.registeredAt.put(id, t));
                    c.getInt("turnIns").ifPresent(n -> d.turnIns.put(id, n));
                    c.getLong("cooldownUntil").ifPresent(t -> d.cooldownUntil.put(id, t));
                });
            }
            return d;
        }

        private CompoundTag toNbt() {
            // The three maps are merged into one compound per UUID, so a villager with both a
            // registration and a turn-in count is saved as one entry.
            Map<UUID, CompoundTag> byId = new HashMap<>();
            registeredAt.forEach((id, t) -> entry(byId, id).putLong("registeredAt", t));
            turnIns.forEach((id, n) -> entry(byId, id).putInt("turnIns", n));
            cooldownUntil.forEach((id, t) -> entry(byId, id).putLong("cooldownUntil", t));
            ListTag list = new ListTag();
            byId.values().forEach(list::add);
            CompoundTag tag = new CompoundTag();
            tag.put("givers", list);
            return tag;
        }

        private static CompoundTag entry(Map<UUID, CompoundTag> byId, UUID id) {
            return byId.computeIfAbsent(id, k -> {
                CompoundTag c = new CompoundTag();
                c.putString("uuid", k.toString());
                return c;
            });
        }
    }
}
