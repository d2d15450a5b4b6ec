package com.example.spells;

import com.example.LevelEventHandler;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.network.SyncPlayerDataPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles casting of the player's Tier 4 spells. Slot B requires the second
 * Tier 4 slot to be unlocked and uses a separate cooldown entry ("_B" suffix);
 * the mana pool is shared and the full manaCost is charged.
 */
public class SecondSpellCaster {

    private static final int TIER = 4;

    /** Backward-compat: attempts the slot-0 Tier 4 spell. */
    public static boolean attemptCast(ServerPlayer player) {
        return attemptCast(player, 0);
    }

    /**
     * Casts the Tier 4 spell from the given slot (0=slot A, 1=slot B).
     * Slot 1 requires the second-slot gate to be open.
     */
    public static boolean attemptCast(ServerPlayer player, int slot) {
        PlayerData data = PlayerDataManager.get(player);

        // Gate slot 1 behind the level unlock
        if (slot == 1 && !data.hasSecondSlot(TIER)) {
            player.sendSystemMessage(Component.literal(
                    "\u00a7cYour second Tier 4 spell slot unlocks at \u00a7eAdventurer Level 12\u00a7c."));
            return false;
        }

        // Slot values other than 0 and 1 skip the gate, and everything except 1 uses slot A's
        // cooldown key.
        Skill skill = data.getSkillForSlot(TIER, slot);
        if (skill == null) {
            String slotName = (slot == 1) ? "second Tier 4" : "Tier 4";
            player.sendSystemMessage(Component.literal("\u00a7cYou don't have a " + slotName
                    + " spell. Use a Tier 4 Grimoire " + (slot == 1 ? "in your off-hand " : "") + "first."));
            return false;
        }

        Spell spell = SpellRegistry.get(skill);
        if (spell == null) {
            player.sendSystemMessage(Component.literal("\u00a7cNo spell implementation found for " + skill.displayName + "."));
            return false;
        }

        // Cooldowns are keyed per-slot so slot A and slot B don't share timers
        String cooldownId = (slot == 1) ? (spell.id() + "_B") : spell.id();
        // Cooldowns are compared against the server tick count, not game time.
        int currentTick = player.level().getServer().getTickCount();

        // Toggle path
        if (spell.isToggle()) {
            if (ActiveToggleTracker.isActive(player.getUUID(), skill, slot)) {
                // While active, a cast without sneaking runs the secondary action; sneaking, or a
                // spell without one, turns the toggle off.
                if (spell.hasSecondaryAction() && !player.isShiftKeyDown()) {
                    spell.onSecondaryAction(player, data);
                    SpellApplier.swingStaffIfHeld(player);
                    return true;
                }
                // Turning off charges no mana and starts no cooldown here.
                ActiveToggleTracker.toggle(player, skill, spell, slot);
                return true;
            }

            if (SpellCooldownTracker.isOnCooldown(player.getUUID(), cooldownId, currentTick)) {
                sendCooldownMessage(player, skill, cooldownId, currentTick);
                // Returns true even when refused: true means the input was handled, not that a
                // spell fired.
                return true;
            }

            int toggleCost = SpellApplier.staffManaCost(player, spell.manaCost());
            // Creative players skip the mana check.
            if (!player.isCreative() && data.mana < toggleCost) {
                sendManaMessage(player, skill, spell, data, toggleCost);
                return true;
            }

            // Mana is charged only after the tracker accepts activation, so a refused toggle costs
            // nothing.
            boolean turnedOn = ActiveToggleTracker.toggle(player, skill, spell, slot);
            if (!turnedOn) {
                player.sendSystemMessage(Component.literal("\u00a77" + skill.displayName + " isn't ready to activate yet \u2014 try again in a moment."));
                return true;
            }
            // In creative the charge is clamped at 0. Outside creative the result can't go
            // negative, because mana >= cost was checked above.
            data.mana = player.isCreative() ? Math.max(0, data.mana - toggleCost) : data.mana - toggleCost;
            if (toggleCost > 0) SpellApplier.damageStaffIfHeld(player);
            SpellApplier.swingStaffIfHeld(player);
            // Spells that don't start their cooldown on activation get no cooldown from this
            // method.
            if (spell.cooldownStartsOnActivation()) {
                SpellCooldownTracker.startCooldown(player.getUUID(), cooldownId, currentTick, spell.cooldownTicks());
                data.setSpellCooldownTicksForSlot(TIER, slot, spell.cooldownTicks());
                data.setSpellCooldownMaxTicksForSlot(TIER, slot, spell.cooldownTicks());
            }
            // The tier is read before EXP is awarded so afterMagicXp can compare old and new.
            int oldTier = LevelEventHandler.preMagicXpTier(data);
            SpellApplier.awardMagicExp(player, data, spell.expReward());
            LevelEventHandler.afterMagicXp(player.level().getServer(), player, data, oldTier);
            // Synced once, after mana, cooldown and EXP have all changed.
            ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
            return true;
        }

        // Non-toggle path
        if (SpellCooldownTracker.isOnCooldown(player.getUUID(), cooldownId, currentTick)) {
            sendCooldownMessage(player, skill, cooldownId, currentTick);
            return true;
        }

        int cost = SpellApplier.staffManaCost(player, spell.manaCost());
        if (!player.isCreative() && data.mana < cost) {
            sendManaMessage(player, skill, spell, data, cost);
            return true;
        }

        // Default cast-commit order: consume resources BEFORE cast() fires.
        // skipsResourceConsumption lets a spell defer cost/cooldown to a later point,
        // so the cooldown isn't started on button-down.
        if (!spell.skipsResourceConsumption(player)) {
            applyCastCost(player, data, spell, currentTick, slot);
        } else {
            // Deferred spells still swing the staff, but cost, cooldown, EXP and sync wait for a
            // later applyCastCost call.
            SpellApplier.swingStaffIfHeld(player);
        }
        // Runs after the cost, so a cast that does nothing still costs mana and starts the
        // cooldown.
        spell.cast(player, data);
        return true;
    }

    /**
     * Charges the staff-adjusted mana cost, damages the staff, starts the per-skill cooldown,
     * grants magic EXP, and syncs the packet.
     * Uses slot 0 keying for backward compat; pass slot directly for slot-aware overload.
     */
    public static void applyCastCost(ServerPlayer player, PlayerData data, Spell spell, int currentTick) {
        // Always uses slot 0, so a slot B spell charged through this overload starts slot A's
        // cooldown.
        applyCastCost(player, data, spell, currentTick, 0);
    }

    /**
     * Slot-aware overload of {@link #applyCastCost(ServerPlayer, PlayerData, Spell, int)}.
     * Uses a slot-specific cooldown-map key so slot A (key == spell.id()) and slot B
     * (key == spell.id() + "_B") never shadow each other.
     */
    public static void applyCastCost(ServerPlayer player, PlayerData data, Spell spell, int currentTick, int slot) {
        String cooldownId = (slot == 1) ? (spell.id() + "_B") : spell.id();
        int cost = SpellApplier.staffManaCost(player, spell.manaCost());
        // Outside creative no floor is applied; the caller is expected to have checked mana.
        data.mana = player.isCreative() ? Math.max(0, data.mana - cost) : data.mana - cost;
        if (cost > 0) SpellApplier.damageStaffIfHeld(player);
        SpellApplier.swingStaffIfHeld(player);
        SpellCooldownTracker.startCooldown(player.getUUID(), cooldownId, currentTick, spell.cooldownTicks());
        int oldTier = LevelEventHandler.preMagicXpTier(data);
        SpellApplier.awardMagicExp(player, data, spell.expReward());
        LevelEventHandler.afterMagicXp(player.level().getServer(), player, data, oldTier);
        // The cooldown is mirrored into PlayerData so the sync packet carries it.
        data.setSpellCooldownTicksForSlot(TIER, slot, spell.cooldownTicks());
        data.setSpellCooldownMaxTicksForSlot(TIER, slot, spell.cooldownTicks());
        ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
    }

    private static void sendCooldownMessage(ServerPlayer player, Skill skill, String cooldownId, int currentTick) {
        int remainingTicks = SpellCooldownTracker.remaining(player.getUUID(), cooldownId, currentTick);
        // Rounds up to whole tenths of a second at 20 ticks per second: 7 ticks gives ceil(3.5) =
        // 4, shown as 0.4s.
        double remainingSeconds = Math.ceil(remainingTicks / 2.0) / 10.0;
        player.sendSystemMessage(Component.literal("\u00a7c" + skill.displayName + " is on cooldown \u2014 "
                + String.format("%.1fs", remainingSeconds) + " remaining."));
    }

    private static void sendManaMessage(ServerPlayer player, Skill skill, Spell spell, PlayerData data, int effectiveMana) {
        // Every refusal for lack of mana also applies ManaPunishment before the message.
        ManaPunishment.apply(player);
        player.sendSystemMessage(Component.literal("\u00a79Not enough mana for \u00a7l" + skill.displayName
                + "\u00a7r\u00a79. Need " + effectiveMana + ", have " + data.mana + "."));
    }
}
