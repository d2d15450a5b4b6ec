package com.example.network;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;
import com.example.SkillEquipper;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side handler for {@link EquipSkillPacket}.
 *
 * <p>Cooldowns (tracked per tier and slot):
 * <ul>
 *   <li>Spells (tiers 2 and 4): {@value #SPELL_SWITCH_COOLDOWN_SECONDS}s</li>
 *   <li>Skills (other tiers): {@value #SKILL_SWITCH_COOLDOWN_SECONDS}s</li>
 * </ul>
 * Attempting to switch before the cooldown expires sends a message to the player.
 */
public final class SkillEquipHandler {

    /** Cooldown before a player can switch spells again. */
    private static final int SPELL_SWITCH_COOLDOWN_SECONDS = 120;   // 2 minutes
    /** Cooldown before a player can switch skills again. */
    private static final int SKILL_SWITCH_COOLDOWN_SECONDS = 1200;  // 20 minutes

    private SkillEquipHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(EquipSkillPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                Skill skill = parseSkill(payload.skillName());
                // An unrecognised skill name is ignored without any message to the player.
                if (skill == null) return;

                PlayerData data = PlayerDataManager.get(player);

                // The packet's slot field is only used for spell tiers (2 and 4).
                // Otherwise, slot is forced to the primary slot (0).
                int slot;
                int tier = skill.grimTier;
                if (tier == 2 || tier == 4) {
                    // For spell tiers the client-supplied slot is passed on unchanged to the
                    // lookup, cooldown and equip calls.
                    slot = payload.slot();
                } else {
                    slot = 0;
                }

                // Already equipped in that slot — nothing to do, no cooldown consumed.
                Skill equippedHere = getEquippedForSlot(data, tier, slot);
                // Returning before the cooldown check means re-selecting the equipped skill never
                // starts or resets the timer.
                if (skill == equippedHere) return;

                // Check cooldown for this specific slot.
                boolean isSpell    = isSpellTier(tier);
                int limitSeconds   = isSpell ? SPELL_SWITCH_COOLDOWN_SECONDS : SKILL_SWITCH_COOLDOWN_SECONDS;
                long lastSwitchMs  = data.getLastSwitchTime(tier, slot);
                long nowMs         = System.currentTimeMillis();
                // Integer division floors the elapsed time. For example, 119,999 ms gives 119 s,
                // so with a 120 s limit 1 s remains.
                long elapsedSeconds = (nowMs - lastSwitchMs) / 1000L;

                // A stored time of 0 means this slot was never switched, so the first switch is
                // always allowed.
                if (lastSwitchMs != 0L && elapsedSeconds < limitSeconds) {
                    long remaining = limitSeconds - elapsedSeconds;
                    String what = isSpell ? "spells" : "skills";
                    player.sendSystemMessage(
                        Component.literal("§cYou can switch " + what + " again in "
                            + formatRemaining(remaining) + "."));
                    return;
                }

                // Equip into the correct slot.
                if (SkillEquipper.equip(player, data, tier, slot, skill)) {
                    // The timestamp is stored only when equip succeeds, so a failed equip does not
                    // start a cooldown.
                    data.setLastSwitchTime(tier, slot, nowMs);
                }
            });
        });
    }

    private static boolean isSpellTier(int tier) {
        // This must match the tier test used to choose the slot, or the cooldown and the slot
        // would disagree about what counts as a spell.
        return tier == 2 || tier == 4;
    }

    /**
     * Returns the skill currently in the given slot of the tier.
     */
    private static Skill getEquippedForSlot(PlayerData data, int tier, int slot) {
        return data.getSkillForSlot(tier, slot);
    }

    /** Formats {@code totalSeconds} as "Xm Ys" or "Ys" if under a minute. */
    private static String formatRemaining(long totalSeconds) {
        // For example, 1130 gives "18m 50s" and 45 gives "45s".
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
    }

    private static Skill parseSkill(String name) {
        try { return Skill.valueOf(name); }
        catch (IllegalArgumentException e) { return null; }
    }
}
