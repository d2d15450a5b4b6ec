package com.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Per-dimension registry of teleport well positions keyed by code, queried at
 * teleport time to pick a random destination matching the source's code.
 * <p>
 * Held in memory only; nothing is persisted.
 */
public class TeleportWellNetwork {

    /** Dimension → network. Populated lazily and never cleared. */
    private static final Map<ResourceKey<Level>, TeleportWellNetwork> INSTANCES = new HashMap<>();

    /** Code → positions of every registered well with that code in this dim. */
    private final Map<String, Set<BlockPos>> codeToPositions = new HashMap<>();

    public static TeleportWellNetwork get(ServerLevel level) {
        // Wells with the same code in different dimensions never link.
        return INSTANCES.computeIfAbsent(level.dimension(), k -> new TeleportWellNetwork());
    }

    /** Register a well at {@code pos} with the code {@code key}. */
    public void register(String key, BlockPos pos) {
        // Stored immutable so a mutable position passed in cannot later change the hash of a set
        // member.
        codeToPositions.computeIfAbsent(key, k -> new HashSet<>()).add(pos.immutable());
    }

    /** Remove a well registration. */
    public void unregister(String key, BlockPos pos) {
        Set<BlockPos> set = codeToPositions.get(key);
        if (set == null) return;
        set.remove(pos);
        // Empty sets are dropped, so codeToPositions holds only codes with at least one well.
        if (set.isEmpty()) codeToPositions.remove(key);
    }

    /**
     * Pick a random well with the given code other than {@code excluding}. Returns null
     * if no other well exists with that code.
     */
    public BlockPos findOther(String key, BlockPos excluding, RandomSource rnd) {
        Set<BlockPos> set = codeToPositions.get(key);
        if (set == null || set.isEmpty()) return null;
        /* Build a list of eligible positions, excluding the source. */
        List<BlockPos> candidates = new ArrayList<>(set.size());
        // BlockPos equality is by coordinates, so a mutable excluding position still matches. A
        // code whose only well is the source yields null.
        for (BlockPos p : set) if (!p.equals(excluding)) candidates.add(p);
        if (candidates.isEmpty()) return null;
        return candidates.get(rnd.nextInt(candidates.size()));
    }
}
