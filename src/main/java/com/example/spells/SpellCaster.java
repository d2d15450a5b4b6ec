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
 * Cooldown + mana wrapper for casting the player's tier-2 spells.
 *
 * <p>{@link #attemptCast(ServerPlayer, int)} either runs the spell, or sends a
 * chat message explaining why it couldn't. It returns {@code false} only when
 * the slot is locked, empty, or has no spell implementation.</p>
 */
public class SpellCaster {

    /**
     * Fixed tier: every slot lookup and cooldown field in this class reads tier 2.
     */
    private static final int TIER = 2;

    /**
     * Attempts to cast the spell in the player's tier-2 slot 0.
     */
    public static boolean attemptCast(ServerPlayer player) {
        return attemptCast(player, 0);
    }

    /**
     * Slot-aware cast: slot 1 is gated on {@link PlayerData#hasSecondSlot}
     * and keeps its cooldown under the {@code "_B"} suffix, so the two slots
     * never stomp each other's cooldowns.
     */
    public static boolean attemptCast(ServerPlayer player, int slot) {
        PlayerData data = PlayerDataManager.get(player);

        // Checked before the skill lookup, so a locked second slot gets the unlock message rather
        // than the empty-slot one. Slots other than 1 skip this gate.
        if (slot == 1 && !data.hasSecondSlot(TIER)) {
            player.sendSystemMessage(Component.literal(
                    "§cYour second Tier 2 spell slot unlocks at §eAdventurer Level 10§c."));
            return false;
        }

        Skill skill = data.getSkillForSlot(TIER, slot);
        if (skill == null) {
            String slotName = (slot == 1) ? "second Tier 2" : "Tier 2";
            player.sendSystemMessage(Component.literal(
                    "§cYou don't have a " + slotName + " spell. Use a "
                            + "Tier 2 Grimoire " + (slot == 1 ? "in your off-hand " : "")
                            + "first."));
            return false;
        }

        Spell spell = SpellRegistry.get(skill);
        if (spell == null) {
            player.sendSystemMessage(Component.literal(
                    "§cNo spell implementation found for " + skill.displayName + "."));
            return false;
        }

        // Slot 1 bookkeeping under the "_B" suffix so the two slots never stomp each other.
        String cdKey = (slot == 1) ? spell.id() + "_B" : spell.id();
        // Cooldowns are stored and compared in server ticks, so all checks below use this one
        // value.
        int currentTick = player.level().getServer().getTickCount();

        if (spell.isToggle()) {
            // Active toggle: a plain click runs the secondary action if the
            // spell has one; otherwise (or on shift-click) it toggles off.
            if (ActiveToggleTracker.isActive(player.getUUID(), skill, slot)) {
                // A secondary action does not charge mana, start a cooldown or award XP here.
                if (spell.hasSecondaryAction() && !player.isShiftKeyDown()) {
                    spell.onSecondaryAction(player, data);
                    SpellApplier.swingStaffIfHeld(player);
                    return true;
                }
                // Turning a toggle off is never blocked by cooldown or mana.
                ActiveToggleTracker.toggle(player, skill, spell, slot);
                return true;
            }

            // Blocked casts return true. Only slot and skill problems return false.
            if (SpellCooldownTracker.isOnCooldown(player.getUUID(), cdKey, currentTick)) {
                sendCooldownMessage(player, skill, cdKey, currentTick);
                return true;
            }

            int cost = SpellApplier.staffManaCost(player, spell.manaCost());
            // Creative players skip the check, but mana is still deducted below.
            if (!player.isCreative() && data.mana < cost) {
                sendManaMessage(player, skill, spell, cost);
                return true;
            }

            // Mana is only spent when the toggle actually activates.
            boolean activated = ActiveToggleTracker.toggle(player, skill, spell, slot);
            if (!activated) {
                player.sendSystemMessage(Component.literal(
                        "§7" + skill.displayName + " isn't ready to activate yet — try again in a moment."));
                return true;
            }
            // In survival the check above guarantees mana ≥ cost. In creative the result is
            // clamped so it never drops below 0.
            data.mana = (player.isCreative() ? Math.max(0, data.mana - cost) : data.mana - cost);
            // A free cast costs the staff no durability.
            if (cost > 0) SpellApplier.damageStaffIfHeld(player);
            SpellApplier.swingStaffIfHeld(player);
            // Toggles start their cooldown on activation only when the spell says so.
            if (spell.cooldownStartsOnActivation()) {
                SpellCooldownTracker.startCooldown(player.getUUID(),
                        cdKey, currentTick, spell.cooldownTicks());
                data.setSpellCooldownTicksForSlot(TIER, slot, spell.cooldownTicks());
                data.setSpellCooldownMaxTicksForSlot(TIER, slot, spell.cooldownTicks());
            }

            // The tier is captured before the award so afterMagicXp can compare old and new.
            int oldTier = LevelEventHandler.preMagicXpTier(data);
            SpellApplier.awardMagicExp(player, data, spell.expReward());
            LevelEventHandler.afterMagicXp(player.level().getServer(), player, data, oldTier);

            // Sync mana + cooldown update to client
            ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
            return true;
        }

        // One-shot cast — check cooldown + mana, then cast.
        if (SpellCooldownTracker.isOnCooldown(player.getUUID(), cdKey, currentTick)) {
            sendCooldownMessage(player, skill, cdKey, currentTick);
            return true;
        }
        int cost = SpellApplier.staffManaCost(player, spell.manaCost());
        if (!player.isCreative() && data.mana < cost) {
            sendManaMessage(player, skill, spell, cost);
            return true;
        }

        // Spells that skip resource consumption pay no mana, start no
        // cooldown and grant no XP; they still get the staff swing.
        if (!spell.skipsResourceConsumption(player)) {
            // Cost, cooldown and XP are all applied before the spell's effect runs.
            applyCastCost(player, data, spell, currentTick, slot);
        } else {
            SpellApplier.swingStaffIfHeld(player);
        }
        spell.cast(player, data);
        return true;
    }

    /**
     * Applies a spell's mana cost, starts its cooldown, awards its Magic XP,
     * and syncs the result to the client. Assumes the caller has already
     * confirmed the cooldown and mana checks.
     *
     * <p>Does NOT consult {@link Spell#skipsResourceConsumption}; a caller
     * that needs that gate must check it itself.</p>
     */
    public static void applyCastCost(ServerPlayer player, PlayerData data,
                                      Spell spell, int currentTick) {
        applyCastCost(player, data, spell, currentTick, 0);
    }

    /**
     * Slot-aware variant — slot 1 charges the "_B" cooldown key and its own
     * cooldown tick fields.
     */
    public static void applyCastCost(ServerPlayer player, PlayerData data,
                                      Spell spell, int currentTick, int slot) {
        String cdKey = (slot == 1) ? spell.id() + "_B" : spell.id();
        int cost = SpellApplier.staffManaCost(player, spell.manaCost());
        // Same clamping rule as the toggle path: creative never goes below 0.
        data.mana = (player.isCreative() ? Math.max(0, data.mana - cost) : data.mana - cost);
        if (cost > 0) SpellApplier.damageStaffIfHeld(player);
        SpellApplier.swingStaffIfHeld(player);
        SpellCooldownTracker.startCooldown(player.getUUID(),
                cdKey, currentTick, spell.cooldownTicks());
        // The tier is captured before the award so afterMagicXp can detect a change.
        int oldTier = LevelEventHandler.preMagicXpTier(data);
        SpellApplier.awardMagicExp(player, data, spell.expReward());
        LevelEventHandler.afterMagicXp(player.level().getServer(), player, data, oldTier);
        data.setSpellCooldownTicksForSlot(TIER, slot, spell.cooldownTicks());
        data.setSpellCooldownMaxTicksForSlot(TIER, slot, spell.cooldownTicks());
        // Sent last so the packet carries the new mana, XP and cooldown fields together.
        ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
    }

    private static void sendCooldownMessage(ServerPlayer player, Skill skill, String cdKey, int currentTick) {
        int ticksLeft = SpellCooldownTracker.remaining(player.getUUID(), cdKey, currentTick);
        // Ticks to seconds, rounded up to the next tenth.
        double secLeft = Math.ceil(ticksLeft / 2d) / 10.0;
        player.sendSystemMessage(Component.literal(
                "§c" + skill.displayName + " is on cooldown — "
                        + String.format("%.1fs", secLeft) + " remaining."));
    }

    private static void sendManaMessage(ServerPlayer player, Skill skill, Spell spell, int cost) {
        // The mana shown below is read after ManaPunishment.apply has run.
        ManaPunishment.apply(player);
        player.sendSystemMessage(Component.literal(
                "§9Not enough mana for §l" + skill.displayName
                        + "§r§9. Need " + cost + ", have " + PlayerDataManager.get(player).mana + "."));
    }
}
