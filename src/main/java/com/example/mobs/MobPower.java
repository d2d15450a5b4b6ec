package com.example.mobs;

/**
 * Special power a scaled mob may roll at spawn (see MobScaler.applyMobPower).
 * BURNER: faster, less health, sets its victims on fire.
 * TANK: bigger and tougher, slower.
 * RUNNER: smaller and frailer, much faster.
 * FROZEN: slower, more health, slows its victims.
 */
public enum MobPower {
    BURNER,
    TANK,
    RUNNER,
    FROZEN
}
