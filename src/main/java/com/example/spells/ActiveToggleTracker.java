package com.example.spells;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.network.SyncPlayerDataPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks active toggle skills per player.
 * For tiers 2 and 4 a toggle stays ON only while the player's skill slot
 * still holds the toggled skill; switching it turns the old toggle off.
 */
public class ActiveToggleTracker {
    /**
     * Active toggles keyed by slot-encoded int. Tier t owns all keys in
     * [t*10, t*10+9].
     */
    private final static Map<UUID, Map<Integer, Skill>> activeToggles = new HashMap<>();
    private final static Map<UUID, Map<Integer, Integer>> tickCounters = new HashMap<>();

    /**
     * Slot must stay in 0..9 or it spills into the next tier's keys; tier 4 slot 1 encodes as 41.
     */
    private static int slotKey(int tier, int slot) {
        return tier * 10 + slot;
    }

    /**
     * Inverse of slotKey: 41 / 10 = 4, and callers recover the slot as 41 - 4*10 = 1.
     */
    private static int tierOf(int slotKey) {
        return slotKey / 10;
    }

    /**
     * Called whenever a toggle is turned off. Fires the spell's onToggleOff
     * hook and, for spells whose cooldown doesn't start on activation,
     * starts its cooldown now.
     *
     * Cooldown ID for slot 1 uses the _B variant so the two slots'
     * cooldowns can't collide.
     */
    private static void endToggle(ServerPlayer player, PlayerData data, Spell spell, int tier, int slot) {
        // The hook runs before any cooldown is set, for manual and automatic turn-offs alike.
        spell.onToggleOff(player, data);
        if (!spell.cooldownStartsOnActivation()) {
            String cdId = slot == 1 ? spell.id() + "_B" : spell.id();
            int currentTick = player.level().getServer().getTickCount();
            int cdTicks = spell.cooldownTicks();
            SpellCooldownTracker.startCooldown(player.getUUID(), cdId, currentTick, cdTicks);
            // Cooldown goes both to the tracker and to the slot's stored values, with max equal to
            // the start value so the slot begins at its full length.
            data.setSpellCooldownTicksForSlot(tier, slot, cdTicks);
            data.setSpellCooldownMaxTicksForSlot(tier, slot, cdTicks);
            // Sync so the client sees the slot's cooldown.
            if (player.isAlive()) {
                ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
            }
        }
    }

    /**
     * 5s activation debounce. A toggle can't be turned on again within
     * this many ticks of its last activation on the same slot, so turning
     * it off and on again in quick succession is blocked.
     */
    private final static int ACTIVATION_COOLDOWN_TICKS = 100;
    /**
     * Entries here are never removed, not even by forceOff, so the debounce still applies after a
     * forced or automatic turn-off.
     */
    private final static Map<UUID, Map<Integer, Integer>> lastActivationTick = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ActiveToggleTracker::onServerTick);
    }

    /**
     * Toggle the specified skill for a player in the given tier. If that
     * same skill is already active on that same tier, it toggles OFF.
     * Otherwise, it turns OFF any other toggle active on that tier and
     * turns the specified skill ON.
     * <p>
     * Defaults to slot 0. Use the slot-aware overload for skills where
     * each slot is bound independently.
     */
    public static boolean toggle(ServerPlayer player, Skill skill, Spell spell) {
        return toggle(player, skill, spell, 0);
    }

    /**
     * Slot-aware toggle. Slot 0 and slot 1 get independent state. For
     * single-slot skills always pass slot 0.
     */
    public static boolean toggle(ServerPlayer player, Skill skill, Spell spell, int slot) {
        UUID id = player.getUUID();
        PlayerData data = PlayerDataManager.get(player);
        int tier = skill.grimTier;
        int key = slotKey(tier, slot);

        // Skills are compared by reference. A slot with no entry yields null, so its first toggle
        // falls through to activation.
        Skill current = activeToggles.getOrDefault(id, new HashMap<>()).get(key);
        if (current == skill) {
            // Turning off is checked before the debounce, so a toggle can always be switched off
            // at once.
            endToggle(player, data, spell, tier, slot);
            activeToggles.getOrDefault(id, new HashMap<>()).remove(key);
            tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
            return false;
        }

        // 5s debounce on activation: skip if this slot was activated less
        // than ACTIVATION_COOLDOWN_TICKS ago.
        int now = player.level().getServer().getTickCount();
        // Example: activated at tick 1000, the slot accepts another activation from tick 1100. A
        // rejected attempt leaves the stored tick unchanged.
        Integer last = lastActivationTick.getOrDefault(id, Map.of()).get(key);
        if (last != null && (now - last) < ACTIVATION_COOLDOWN_TICKS) {
            return false;
        }
        // Recorded before the old toggle ends, so switching to a different skill on the slot also
        // restarts the debounce.
        lastActivationTick.computeIfAbsent(id, k -> new HashMap<>()).put(key, now);

        // Turn off whatever was on this slot before.
        if (current != null) {
            Spell oldSpell = SpellRegistry.get(current);
            if (oldSpell != null) {
                endToggle(player, data, oldSpell, tier, slot);
            }
        }

        activeToggles.computeIfAbsent(id, k -> new HashMap<>()).put(key, skill);
        // Counter starts at 0, so the first mana charge falls on the interval-th tick after
        // activation.
        tickCounters.computeIfAbsent(id, k -> new HashMap<>()).put(key, 0);
        spell.onToggleOn(player, data);
        return true;
    }

    /** Slot-aware variant. */
    public static boolean isActive(UUID playerId, Skill skill, int slot) {
        Map<Integer, Skill> slots = activeToggles.get(playerId);
        if (slots == null) return false;
        return slots.get(slotKey(skill.grimTier, slot)) == skill;
    }

    /** Slot 0 check. */
    public static boolean isActive(UUID playerId, Skill skill) {
        return isActive(playerId, skill, 0);
    }

    /**
     * Returns one active toggle from any tier or slot; with several active, HashMap order decides
     * which.
     */
    public static Skill getActive(UUID playerId) {
        Map<Integer, Skill> slots = activeToggles.get(playerId);
        if (slots == null) return null;
        return slots.values().stream().findFirst().orElse(null);
    }

    public static void forceOff(ServerPlayer player) {
        UUID id = player.getUUID();
        Map<Integer, Skill> slots = activeToggles.get(id);
        if (slots == null) return;
        PlayerData data = PlayerDataManager.get(player);
        // endToggle never touches activeToggles, so iterating the live entry set is fine; both
        // maps are cleared only after the loop.
        for (var entry : slots.entrySet()) {
            Spell spell = SpellRegistry.get(entry.getValue());
            if (spell == null) continue;
            int t = tierOf(entry.getKey());
            int sl = entry.getKey() - t * 10;
            endToggle(player, data, spell, t, sl);
        }
        activeToggles.remove(id);
        tickCounters.remove(id);
    }

    /** Slot-aware force-off for a single skill on its tier/slot. */
    public static void forceOffIfActive(ServerPlayer player, Skill skill, int slot) {
        UUID id = player.getUUID();
        Map<Integer, Skill> slots = activeToggles.get(id);
        int key = slotKey(skill.grimTier, slot);
        if (slots != null && slots.get(key) == skill) {
            Spell spell = SpellRegistry.get(skill);
            if (spell != null) endToggle(player, PlayerDataManager.get(player), spell,
                    skill.grimTier, slot);
            slots.remove(key);
            tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
        }
    }

    /** Slot 0 force-off. */
    public static void forceOffIfActive(ServerPlayer player, Skill skill) {
        forceOffIfActive(player, skill, 0);
    }

    /** Slot-aware force-off for a tier+slot. */
    public static void forceOffForTierSlot(ServerPlayer player, PlayerData data, int tier, int slot) {
        UUID id = player.getUUID();
        Map<Integer, Skill> slots = activeToggles.get(id);
        if (slots == null) return;
        int key = slotKey(tier, slot);
        Skill current = slots.get(key);
        if (current != null) {
            Spell spell = SpellRegistry.get(current);
            if (spell != null) endToggle(player, data, spell, tier, slot);
            slots.remove(key);
            tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
        }
    }

    /**
     * Force off whichever tier-4 toggle is currently active (both slots).
     * Kept for callers that don't know which slot was active.
     */
    @Deprecated
    public static void forceOffIfTier4(ServerPlayer player, PlayerData data) {
        // Each call ends only a slot that holds a toggle, so an empty slot is skipped.
        forceOffForTierSlot(player, data, 4, 0);
        forceOffForTierSlot(player, data, 4, 1);
    }

    private static void onServerTick(MinecraftServer server) {
        // Iterate all players each tick — O(n) where n = online player count.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            Map<Integer, Skill> slots = activeToggles.get(id);
            if (slots == null || slots.isEmpty()) continue;

            PlayerData data = PlayerDataManager.get(player);
            // Iterate a snapshot of keys so we can safely mutate the map
            // when a toggle auto-cancels.
            for (Integer key : new java.util.HashSet<>(slots.keySet())) {
                Skill skill = slots.get(key);
                if (skill == null) continue;
                Spell spell = SpellRegistry.get(skill);
                // A skill without a registered spell is dropped with no off hook and no cooldown.
                if (spell == null) { slots.remove(key); tickCounters.getOrDefault(id, new HashMap<>()).remove(key); continue; }
                int tier = tierOf(key);
                int slot = key - tier * 10;

                // Desync check. Tiers 2 + 4 might have changed their
                // binding for this slot; if so, auto-cancel the stale
                // toggle.
                boolean desynced = switch (tier) {
                    // Compared by reference against the slot's current binding; all other tiers
                    // never desync.
                    case 2, 4 -> data.getSkillForSlot(tier, slot) != skill;
                    default -> false;
                };
                if (desynced) {
                    endToggle(player, data, spell, tier, slot);
                    slots.remove(key);
                    tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
                    continue;
                }

                // Per-toggle logic. If the spell decides to cancel itself,
                // fire onToggleOff + start the cooldown via endToggle and
                // clear its state.
                boolean keepRunning = spell.onToggleTick(player, data);
                if (!keepRunning) {
                    endToggle(player, data, spell, tier, slot);
                    slots.remove(key);
                    tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
                    continue;
                }

                int interval = spell.toggleTickInterval();
                int baseCostPerInterval = spell.toggleManaCostPerInterval();
                // Toggles with no interval or no cost run free and never advance their counter.
                if (interval <= 0 || baseCostPerInterval <= 0) continue;

                int counter = tickCounters.computeIfAbsent(id, k -> new HashMap<>())
                    .getOrDefault(key, 0) + 1;
                // Example with interval 20: the counter stores 1..19, and on the 20th tick it
                // resets to 0 and one charge is taken.
                if (counter < interval) {
                    tickCounters.computeIfAbsent(id, k -> new HashMap<>()).put(key, counter);
                    continue;
                }
                counter = 0;

                // Mana drain check. Staff cost modifiers apply.
                int costPerInterval = SpellApplier.staffManaCost(player, baseCostPerInterval);
                if (player.isCreative()) {
                    if (data.mana > 0) {
                        data.mana = Math.max(0, data.mana - costPerInterval);
                        if (costPerInterval > 0) SpellApplier.damageStaffIfHeld(player);
                    }
                    // Creative never auto-cancels, even at 0 mana.
                } else if (data.mana < costPerInterval) {
                    // Running out ends the toggle with its normal cooldown first, then applies the
                    // punishment.
                    endToggle(player, data, spell, tier, slot);
                    ManaPunishment.apply(player);
                    slots.remove(key);
                    tickCounters.getOrDefault(id, new HashMap<>()).remove(key);
                    continue;
                } else {
                    data.mana -= costPerInterval;
                    if (costPerInterval > 0) SpellApplier.damageStaffIfHeld(player);
                }

                tickCounters.computeIfAbsent(id, k -> new HashMap<>()).put(key, counter);
            }
        }
    }
}
