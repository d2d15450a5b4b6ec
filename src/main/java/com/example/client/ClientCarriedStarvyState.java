package com.example.client;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-side copy of the Starvy the player carries on their back, as saved by the server;
 * null when none is carried. Drawn by the Starvy-on-your-back player layer.
 */
public final class ClientCarriedStarvyState {

    private static CompoundTag carried = null;

    private ClientCarriedStarvyState() {}

    public static void set(CompoundTag tag) {
        carried = tag;
    }

    /** The carried Starvy's saved tag, or null when none is carried. */
    public static CompoundTag get() {
        return carried;
    }
}
