package com.example.spells;

import com.example.PlayerData;

import net.minecraft.server.level.ServerPlayer;

public interface Spell {
    String id();
    int manaCost();
    int cooldownTicks();
    double expReward();

    default boolean isToggle() { return false; }

    /** One-shot cast — default bridges to SpellCasterContext path. */
    default void cast(ServerPlayer player, PlayerData data) {
        // Player casts are wrapped into a context and routed to the context overload. A spell that
        // overrides neither overload does nothing when cast.
        cast(new PlayerCasterContext(player, data));
    }

    /**
     * Cast through a caster context. Default does nothing.
     */
    default void cast(SpellCasterContext caster) {}

    default void onToggleOn(ServerPlayer player, PlayerData data) {}
    default void onToggleOff(ServerPlayer player, PlayerData data) {}

    /**
     * Called every toggle tick interval. Return false to force-toggle off (e.g. not enough mana).
     */
    default boolean onToggleTick(ServerPlayer player, PlayerData data) { return true; }

    /** Mana cost per toggle tick interval when active. */
    default int toggleManaCostPerInterval() { return 0; }
    /**
     * The default is every 100 ticks. Mana per interval is charged at this cadence.
     */
    default int toggleTickInterval() { return 100; }

    default boolean cooldownStartsOnActivation() { return true; }

    default boolean hasSecondaryAction() { return false; }
    default void onSecondaryAction(ServerPlayer player, PlayerData data) {}

    /** Whether casting this spell should skip resource consumption. */
    default boolean skipsResourceConsumption(ServerPlayer player) { return false; }
}
