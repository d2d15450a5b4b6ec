/*
 * Persists, for each server level, a map from each quest giver's UUID to the UUID of its marker
 * entity, as vanilla saved data, so the links outlast a restart. get loads the stored instance or
 * creates an empty one. put and remove change the map and mark it dirty so the level writes it on
 * the next save, and snapshot hands out a copy for iteration. On disk the map is a list of giver
 * and marker string pairs.
 */
package com.example.quest;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Per-level saved link from each quest giver to the marker display riding it. */
public class MarkerLinkState extends SavedData {

    /**
     * The codec converts through a CompoundTag in both directions, so the saved form is exactly
     * the list that toNbt builds.
     */
    private static final Codec<MarkerLinkState> CODEC = CompoundTag.CODEC.xmap(MarkerLinkState::fromNbt, MarkerLinkState::toNbt);
    /**
     * The saved-data id names the storage entry. The null last argument supplies no data-fix type,
     * so stored data is read without any upgrade step.
     */
    private static final SavedDataType<MarkerLinkState> TYPE = new SavedDataType<>(
            "adventurermod_quest_markers", MarkerLinkState::new, CODEC, null);

    /** giver UUID → marker UUID */
    private final Map<UUID, UUID> links = new HashMap<>();

    public static MarkerLinkState get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * A copy, so callers can iterate it while put or remove change the live map.
     */
    public Map<UUID, UUID> snapshot() {
        return new HashMap<>(links);
    }

    public void put(UUID giver, UUID marker) {
        links.put(giver, marker);
        setDirty();
    }

    public void remove(UUID giver) {
        // The data is marked dirty only when a link was actually removed, so removing an unknown
        // giver triggers no save.
        if (links.remove(giver) != null) setDirty();
    }

    private static MarkerLinkState fromNbt(CompoundTag tag) {
        MarkerLinkState state = new MarkerLinkState();
        // A missing "links" list reads as empty, which gives an empty state.
        ListTag list = tag.getList("links").orElse(new ListTag());
        for (int i = 0; i < list.size(); i++) {
            list.getCompound(i).ifPresent(c -> {
                UUID giver = ActiveQuest.uuid(c.getString("giver").orElse(null));
                UUID marker = ActiveQuest.uuid(c.getString("marker").orElse(null));
                // A pair is dropped when ActiveQuest.uuid yields null for either side, for example
                // when a key is missing.
                if (giver != null && marker != null) state.links.put(giver, marker);
            });
        }
        return state;
    }

    private CompoundTag toNbt() {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, UUID> e : links.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("giver", e.getKey().toString());
            c.putString("marker", e.getValue().toString());
            list.add(c);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("links", list);
        return tag;
    }
}
