/*
 * Keeps one shared PlayerData on the client and refreshes it from server tags. receive first calls
 * readFromNbt with a registry lookup, then reads named keys directly, which overrides whatever
 * that call set for those fields. A missing mana or maxMana keeps the cached value. Missing
 * cooldowns and switch times reset to zero. get hands out the same instance every time, so readers
 * see each later update.
 */
package com.example.client;

import com.example.PlayerData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;

/**
 * Client-side cache of PlayerData, filled from tags received from the server.
 */
public final class ClientPlayerData {
    private static final PlayerData cache = new PlayerData();

    private ClientPlayerData() {}

    public static void receive(CompoundTag tag) {
        // With no level loaded, such as before joining a world, the lookup falls back to
        // RegistryAccess.EMPTY.
        HolderLookup.Provider lookup = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.registryAccess()
                : RegistryAccess.EMPTY;
        cache.readFromNbt(tag, lookup);

        // The getters return an Optional, so an absent key leaves the current cached value in
        // place.
        cache.mana                     = tag.getInt("mana").orElse(cache.mana);
        cache.maxMana                  = tag.getInt("maxMana").orElse(cache.maxMana);
        // Unlike mana, an absent cooldown becomes 0 instead of keeping a stale count.
        cache.spellCooldownTicks       = tag.getInt("spellCooldownTicks").orElse(0);
        cache.secondSpellCooldownTicks = tag.getInt("secondSpellCooldownTicks").orElse(0);
        cache.spellCooldownTicksB       = tag.getInt("spellCooldownTicksB").orElse(0);
        cache.secondSpellCooldownTicksB = tag.getInt("secondSpellCooldownTicksB").orElse(0);
        cache.spellCooldownMaxTicksB       = tag.getInt("spellCooldownMaxTicksB").orElse(0);
        cache.secondSpellCooldownMaxTicksB = tag.getInt("secondSpellCooldownMaxTicksB").orElse(0);
        cache.lastSkillSwitchTime      = tag.getLong("lastSkillSwitchTime").orElse(0L);
        cache.lastSpellSwitchTime      = tag.getLong("lastSpellSwitchTime").orElse(0L);

        // A missing key and an empty string both become null.
        cache.skillTier2               = tag.getString("skillTier2").filter(s -> !s.isEmpty()).orElse(null);
        cache.skillTier4               = tag.getString("skillTier4").filter(s -> !s.isEmpty()).orElse(null);
        cache.skillTier2B              = tag.getString("skillTier2B").filter(s -> !s.isEmpty()).orElse(null);
        cache.skillTier4B              = tag.getString("skillTier4B").filter(s -> !s.isEmpty()).orElse(null);
    }

    /**
     * Returns the live cache itself, so callers must not expect a snapshot.
     */
    public static PlayerData get() { return cache; }
}
