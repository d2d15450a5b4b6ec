package com.example;

/**
 * Client side of the mod's version check. Like {@link VersionCheck}, no update source is consulted
 * (no network access), so no newer version is ever known and nothing is shown to the player.
 */
public final class VersionCheckClient {

    private VersionCheckClient() {}

    public static void registerClient() {
        ExampleMod.LOGGER.info("[AdventurerMod] Client version check: no update source is consulted; no update known.");
    }
}
