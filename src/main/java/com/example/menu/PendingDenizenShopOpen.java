package com.example.menu;

/**
 * Transient stash for the entity ID of the denizen whose shop is being opened,
 * read by the client-side {@link DenizenShopMenu} constructor to resolve the entity.
 */
public final class PendingDenizenShopOpen {
    /**
     * -1 means nothing is stashed.
     */
    private static int entityId = -1;

    private PendingDenizenShopOpen() {}

    /** Record which denizen's shop is being opened. */
    public static void set(int id) {
        // Overwrites any earlier ID that was never taken.
        entityId = id;
    }

    /**
     * Read and clear so a stale stash can't leak into a later unrelated
     * menu-factory call of the same type.
     *
     * @return the entity ID, or {@code -1} if nothing was stashed.
     */
    public static int take() {
        int id = entityId;
        // Cleared so each stashed ID serves exactly one construction.
        entityId = -1;
        return id;
    }
}
