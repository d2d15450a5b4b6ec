/*
 * Polls every online player on every tenth server tick. It counts Crystarite pieces in the four
 * armor slots and rewrites the mana cap and regen interval stored in PlayerData. Each pass first
 * removes the bonus it stored last time, so the result depends only on the current piece count and
 * repeated passes never stack.
 */
package com.example;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/**
 * Crystarite armor bonus: each worn piece gives +2% max mana and +1% mana regen.
 * Recalculated every 10 server ticks; the applied amounts are kept in PlayerData so the old
 * bonus is taken off before the new one is added (as BroochEffectHandler does).
 */
public final class CrystariteArmorEffectHandler {
    private static final float MAX_MANA_PER_PIECE = 0.02f;
    private static final float MANA_REGEN_PER_PIECE = 0.01f;

    private CrystariteArmorEffectHandler() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % 10 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                applyManaBonuses(player, countPieces(player));
            }
        });
    }

    private static int countPieces(ServerPlayer player) {
        int count = 0;
        if (isWearing(player, EquipmentSlot.HEAD, ModItems.CRYSTARITE_HELMET)) count++;
        if (isWearing(player, EquipmentSlot.CHEST, ModItems.CRYSTARITE_CHESTPLATE)) count++;
        if (isWearing(player, EquipmentSlot.LEGS, ModItems.CRYSTARITE_LEGGINGS)) count++;
        if (isWearing(player, EquipmentSlot.FEET, ModItems.CRYSTARITE_BOOTS)) count++;
        return count;
    }

    private static boolean isWearing(ServerPlayer player, EquipmentSlot slot, Item item) {
        return player.getItemBySlot(slot).is(item);
    }

    private static void applyManaBonuses(ServerPlayer player, int pieces) {
        PlayerData data = PlayerDataManager.get(player);

        // Example: maxMana 210 with a stored bonus of 10 gives a clean 200. With 4 pieces the new
        // bonus is round(200 × 0.02 × 4) = 16, so maxMana becomes 216. Current mana is clipped to
        // the new cap, which matters when pieces come off.
        int cleanMaxMana = data.maxMana - data.appliedCrystariteManaBonusAmount;
        int newManaBonus = Math.round(cleanMaxMana * MAX_MANA_PER_PIECE * pieces);
        data.maxMana = cleanMaxMana + newManaBonus;
        data.appliedCrystariteManaBonusAmount = newManaBonus;
        if (data.mana > data.maxMana) data.mana = data.maxMana;

        // Lower interval = faster regen.
        int cleanInterval = data.manaRegenInterval + data.appliedCrystariteManaRegenBonus;
        // The previous bonus was subtracted from the interval, so it is added back first. Example:
        // a clean interval of 100 with 4 pieces gives round(100 × 0.01 × 4) = 4, so the interval
        // becomes 96.
        int newRegenBonus = Math.round(cleanInterval * MANA_REGEN_PER_PIECE * pieces);
        data.manaRegenInterval = Math.max(1, cleanInterval - newRegenBonus);
        data.appliedCrystariteManaRegenBonus = newRegenBonus;
    }
}
