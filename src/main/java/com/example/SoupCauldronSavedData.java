/*
 * Keeps the soup cauldrons of one level as a map from cauldron position to pot state, stored in
 * the level's data storage. `get` loads or creates the instance through `TYPE`. The codec saves
 * the map as a list of position and state pairs under "cauldrons" and rebuilds the map from that
 * list on load. `all()` hands out the live map, so code that changes a pot must call `setDirty`
 * for the change to be saved.
 */
package com.example;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The soup cauldrons of one level, each pot's state kept by its cauldron's position. */
public class SoupCauldronSavedData extends SavedData {
    /**
     * One saved pair; a list of these is how the position-keyed map is written out.
     */
    private record Entry(BlockPos pos, SoupCauldronState state) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                SoupCauldronState.CODEC.fieldOf("state").forGetter(Entry::state)
        ).apply(i, Entry::new));
    }

    /**
     * Decoding goes through fromEntries and encoding through toEntries. The list order follows
     * HashMap iteration, so it need not match the order it was loaded in.
     */
    private static final Codec<SoupCauldronSavedData> CODEC = Entry.CODEC.listOf().fieldOf("cauldrons").codec()
            .xmap(SoupCauldronSavedData::fromEntries, SoupCauldronSavedData::toEntries);

    /**
     * The string is the storage id the data is saved under. The constructor reference supplies an
     * empty map when nothing has been saved yet.
     */
    private static final SavedDataType<SoupCauldronSavedData> TYPE = new SavedDataType<>(
            "adventurermod_soup_cauldrons", SoupCauldronSavedData::new, CODEC, null);

    private final Map<BlockPos, SoupCauldronState> states = new HashMap<>();

    public static SoupCauldronSavedData get(ServerLevel level) {
        // Loads or creates the data on first use for this level and returns that same instance on
        // later calls.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Map<BlockPos, SoupCauldronState> all() {
        // This is the live map, not a copy: removals and edits made through it change what gets
        // saved.
        return states;
    }

    private static SoupCauldronSavedData fromEntries(List<Entry> entries) {
        SoupCauldronSavedData data = new SoupCauldronSavedData();
        // If two entries share a position, the later one overwrites the earlier.
        for (Entry e : entries) data.states.put(e.pos(), e.state());
        return data;
    }

    private List<Entry> toEntries() {
        List<Entry> entries = new ArrayList<>(states.size());
        for (Map.Entry<BlockPos, SoupCauldronState> e : states.entrySet()) entries.add(new Entry(e.getKey(), e.getValue()));
        return entries;
    }
}
