package com.example.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Client-side broth colours of the active soup cauldrons, pushed by the server.
 */
public final class SoupCauldronClientState {

    private static final Map<BlockPos, Integer> colors = new HashMap<>();

    private SoupCauldronClientState() {}

    public static void set(BlockPos pos, int color) {
        colors.put(pos.immutable(), color);
    }

    public static void clear(BlockPos pos) {
        colors.remove(pos);
    }

    /** Forgets every cauldron (on joining a world). */
    public static void reset() {
        colors.clear();
    }

    /** The broth colour of the cauldron at {@code pos}, or -1 when it holds no active soup. */
    public static int getColor(BlockPos pos) {
        return colors.getOrDefault(pos, -1);
    }
}
