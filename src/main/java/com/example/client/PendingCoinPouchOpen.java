package com.example.client;

/**
 * Client-side flag for a pending Coin Pouch open request.
 */
public final class PendingCoinPouchOpen {

    private static boolean pending = false;

    private PendingCoinPouchOpen() {}

    /**
     * Repeated set calls before a take collapse into one pending open.
     */
    public static void set()  { pending = true; }

    /** Returns true if a pending open was registered, and clears the flag. */
    public static boolean take() {
        // Read-and-clear: only the first take after a set returns true.
        boolean was = pending;
        pending = false;
        return was;
    }
}
