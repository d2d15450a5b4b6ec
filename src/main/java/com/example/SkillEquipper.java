package com.example;

import com.example.network.ExtraSlotsHandler;
import com.example.network.HasIncreasedCapacityPacket;
import com.example.spells.ActiveToggleTracker;
import com.example.spells.PortalManipulationSpell;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;

/**
 * Static helper with no state. All slot data lives in PlayerData, and client sync happens through
 * packets.
 */
public final class SkillEquipper {

    private SkillEquipper() {}

    /** Equip into slot 0 (or as the only slot). */
    public static boolean equip(ServerPlayer player, PlayerData data, int grimTier, Skill skill) {
        return equip(player, data, grimTier, 0, skill);
    }

    /**
     * Tries to equip {@code skill} into the specified slot of {@code grimTier}.
     * Slot 1 requires the player to have a second slot in the tier.
     * Returns true if equipped, or if the same skill is already in that slot;
     * false otherwise.
     * Tiers 2 and 4 have two spell slots.
     */
    public static boolean equip(ServerPlayer player, PlayerData data, int grimTier, int slot, Skill skill) {
        // Null skills and skills from another tier are refused before any side effect runs.
        if (skill == null || skill.grimTier != grimTier) return false;
        if (!data.isUnlocked(skill)) return false;
        if (slot == 1 && !data.hasSecondSlot(grimTier)) return false;

        // No-op guard: already equipped in the target slot.
        Skill existing = data.getSkillForSlot(grimTier, slot);
        // Re-selecting the current skill returns true early. Toggles stay on and extra-slot items
        // are not dropped.
        if (existing == skill) return true;

        // Duplicate guard: the same spell can't sit in both slots of tiers 2 and 4.
        if (grimTier == 2 || grimTier == 4) {
            // Assumes slot is 0 or 1, mapping 0 to 1 and 1 to 0.
            int otherSlot = 1 - slot; // slot 0 <-> slot 1
            Skill other = data.getSkillForSlot(grimTier, otherSlot);
            if (other == skill) {
                player.sendSystemMessage(Component.literal("§c" + skill.displayName + " is already equipped in the other slot."));
                return false;
            }
        }

        // Spell tiers: switch off any active toggle in this slot, and remove the
        // portals of a replaced Portal Manipulation.
        if (grimTier == 2) {
            // Runs before the slot is overwritten, while data still holds the outgoing skill for
            // this slot.
            ActiveToggleTracker.forceOffForTierSlot(player, data, 2, slot);
            if (existing == Skill.PORTAL_MANIPULATION) {
                PortalManipulationSpell.removePortalsForPlayer(player.getUUID(), player);
            }
        }
        if (grimTier == 4) {
            ActiveToggleTracker.forceOffForTierSlot(player, data, 4, slot);
        }
        // INCREASED_CAPACITY: drop all extra-slot items when switching to something else
        if (grimTier == 1 && existing == Skill.INCREASED_CAPACITY
                && skill != Skill.INCREASED_CAPACITY) {
            // Each stack is dropped at the player's position, then its slot is emptied so the item
            // cannot be kept as well.
            for (int i = 0; i < data.extraSlots.getContainerSize(); i++) {
                ItemStack s = data.extraSlots.getItem(i);
                if (!s.isEmpty()) {
                    Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), s);
                    data.extraSlots.setItem(i, ItemStack.EMPTY);
                }
            }
        }

        // Store
        String stored = grimTier + ":" + skill.name();
        data.setStoredSkillForSlot(grimTier, slot, stored);

        // Re-apply skill effects
        SkillApplier.apply(player, data);

        // Tier 1: notify client about slot count
        if (grimTier == 1) {
            // Sent after the effects are re-applied so the client sees the new slot count. A false
            // value tells it the extra slots are gone.
            boolean hasCapacity = (skill == Skill.INCREASED_CAPACITY);
            ExtraSlotsHandler.sendSync(player);
            ServerPlayNetworking.send(player, new HasIncreasedCapacityPacket(hasCapacity));
        }

        // Only two-slot tiers get a suffix; slot 1 reads "Slot B" and every other slot reads "Slot
        // A".
        String slotSuffix = (grimTier == 2 || grimTier == 4)
                ? (slot == 1 ? " (Slot B)" : " (Slot A)")
                : "";
        player.sendSystemMessage(Component.literal(
                skill.rarity.colorCode + "§l" + "Switched to " + skill.displayName + "§r" + slotSuffix));
        return true;
    }
}
