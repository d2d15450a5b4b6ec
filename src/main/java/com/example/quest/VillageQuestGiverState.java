/*
 * Stores quest-giver state for each level as SavedData. Each level gets its own instance from get,
 * unlike the tracker's single overworld copy. Four collections share it: village origin to story
 * giver, dead givers with place, time and village, the set of givers counted as lost, and links
 * from a dead giver to its replacement. markDead records a death and its village. replace clears
 * the dead and lost entries, moves the village to the new villager and stores a link, which
 * currentGiver follows. Saving folds the lost set into the dead entries as a flag.
 */
package com.example.quest;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-level quest-giver state: the story giver of each village (by village origin), and the
 * givers that died: when and where, whether a replacement was found, or whether they count as lost.
 */
public class VillageQuestGiverState extends SavedData {

    /** A dead giver: where and when it died, and its village if it was a story giver. */
    record DeadGiver(BlockPos pos, long diedAt, BlockPos villageOrigin) {}

    private static final Codec<VillageQuestGiverState> CODEC =
            CompoundTag.CODEC.xmap(VillageQuestGiverState::fromNbt, VillageQuestGiverState::toNbt);
    private static final SavedDataType<VillageQuestGiverState> TYPE = new SavedDataType<>(
            "adventurermod_quest_givers", VillageQuestGiverState::new, CODEC, null);

    /**
     * Keys are made immutable in setGiver, so a later change to a mutable BlockPos cannot move an
     * entry out from under its hash.
     */
    private final Map<BlockPos, UUID> giverByVillage = new HashMap<>();
    private final Map<UUID, DeadGiver> dead = new HashMap<>();
    private final Set<UUID> lost = new HashSet<>();
    /** dead giver → the villager that took over its quests */
    private final Map<UUID, UUID> replacements = new HashMap<>();

    public static VillageQuestGiverState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public void setGiver(BlockPos villageOrigin, UUID giver) {
        giverByVillage.put(villageOrigin.immutable(), giver);
        setDirty();
    }

    /** The origin of the village this villager is the story giver of, or null. */
    public BlockPos findVillageOriginByGiver(UUID giver) {
        // Linear scan over all villages; if one UUID were giver of several villages, whichever
        // HashMap iteration meets first is returned.
        for (Map.Entry<BlockPos, UUID> e : giverByVillage.entrySet()) {
            if (e.getValue().equals(giver)) return e.getKey();
        }
        return null;
    }

    boolean hasGiver(BlockPos villageOrigin) {
        return giverByVillage.containsKey(villageOrigin);
    }

    public boolean isDead(UUID giver) {
        return dead.containsKey(giver);
    }

    /** Dead and no replacement found in time. */
    public boolean isPermanentlyLost(UUID giver) {
        return lost.contains(giver);
    }

    void markDead(UUID giver, BlockPos pos, long gameTime) {
        // The village is looked up at death time, so it is null for villagers that were not story
        // givers; a second call for the same giver overwrites the record.
        dead.put(giver, new DeadGiver(pos.immutable(), gameTime, findVillageOriginByGiver(giver)));
        setDirty();
    }

    Map<UUID, DeadGiver> deadGivers() {
        // Returns the live map, not a copy; changes made through it do not mark the state dirty.
        return dead;
    }

    void markLost(UUID giver) {
        // Marks dirty only when the giver was not already in the set.
        if (lost.add(giver)) setDirty();
    }

    /** Hands a dead giver's role (and its village, for a story giver) to the replacement. */
    void replace(UUID giver, UUID replacement) {
        DeadGiver d = dead.remove(giver);
        lost.remove(giver);
        replacements.put(giver, replacement);
        // Only a story giver's death moves a village entry; since the origin is the same key, the
        // old giver is replaced there, not added beside it.
        if (d != null && d.villageOrigin() != null) giverByVillage.put(d.villageOrigin(), replacement);
        setDirty();
    }

    /** The villager now holding this giver's quests: itself, or the end of its replacement chain. */
    UUID currentGiver(UUID giver) {
        UUID current = giver;
        // Follows at most 16 links: A→B→C returns C, and a loop such as A→B→A stops after 16 hops
        // instead of spinning forever.
        for (int i = 0; i < 16 && replacements.containsKey(current); i++) current = replacements.get(current);
        return current;
    }

    private static VillageQuestGiverState fromNbt(CompoundTag tag) {
        VillageQuestGiverState s = new VillageQuestGiverState();
        ListTag list = tag.getList("villages").orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            list.getCompound(i).ifPresent(c -> {
                UUID giver = ActiveQuest.uuid(c.getString("giver").orElse(null));
                // Missing coordinates read as 0 via readPos, and entries without a readable giver
                // are dropped.
                if (giver != null) s.giverByVillage.put(readPos(c, ""), giver);
            });
        }
        list = tag.getList("dead").orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            list.getCompound(i).ifPresent(c -> {
                UUID giver = ActiveQuest.uuid(c.getString("giver").orElse(null));
                if (giver == null) return;
                // The village origin exists only if the "vx" key was written, matching the "v"
                // prefix used when saving.
                BlockPos origin = c.contains("vx") ? readPos(c, "v") : null;
                s.dead.put(giver, new DeadGiver(readPos(c, ""), c.getLong("diedAt").orElse(0L), origin));
                // A lost flag survives only on a dead entry, since no separate list of lost givers
                // is saved.
                if (c.getBoolean("lost").orElse(false)) s.lost.add(giver);
            });
        }
        list = tag.getList("replacements").orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            list.getCompound(i).ifPresent(c -> {
                UUID from = ActiveQuest.uuid(c.getString("from").orElse(null));
                UUID to = ActiveQuest.uuid(c.getString("to").orElse(null));
                if (from != null && to != null) s.replacements.put(from, to);
            });
        }
        return s;
    }

    private CompoundTag toNbt() {
        ListTag villages = new ListTag();
        for (Map.Entry<BlockPos, UUID> e : giverByVillage.entrySet()) {
            CompoundTag c = new CompoundTag();
            writePos(c, "", e.getKey());
            c.putString("giver", e.getValue().toString());
            villages.add(c);
        }
        ListTag deadList = new ListTag();
        for (Map.Entry<UUID, DeadGiver> e : dead.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("giver", e.getKey().toString());
            writePos(c, "", e.getValue().pos());
            c.putLong("diedAt", e.getValue().diedAt());
            // Village coordinates are written only for story givers, which is what the "vx" check
            // on load relies on.
            if (e.getValue().villageOrigin() != null) writePos(c, "v", e.getValue().villageOrigin());
            c.putBoolean("lost", lost.contains(e.getKey()));
            deadList.add(c);
        }
        ListTag replaced = new ListTag();
        for (Map.Entry<UUID, UUID> e : replacements.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("from", e.getKey().toString());
            c.putString("to", e.getValue().toString());
            replaced.add(c);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("villages", villages);
        tag.put("dead", deadList);
        tag.put("replacements", replaced);
        return tag;
    }

    /**
     * An empty prefix gives keys x, y, z; prefix "v" gives vx, vy, vz.
     */
    private static void writePos(CompoundTag c, String prefix, BlockPos pos) {
        c.putInt(prefix + "x", pos.getX());
        c.putInt(prefix + "y", pos.getY());
        c.putInt(prefix + "z", pos.getZ());
    }

    private static BlockPos readPos(CompoundTag c, String prefix) {
        return new BlockPos(c.getInt(prefix + "x").orElse(0), c.getInt(prefix + "y").orElse(0), c.getInt(prefix + "z").orElse(0));
    }
}
