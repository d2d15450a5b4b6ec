package com.example;

/**
 * Server side of the mod's version check. No update source is consulted (no network access),
 * so the latest known version is always the running one: nothing is ever announced to players.
 */
public final class VersionCheck {

    private VersionCheck() {}

    public static void registerServer() {
        ExampleMod.LOGGER.info("[AdventurerMod] Version check: no update source is consulted; no update known.");
    }
}
