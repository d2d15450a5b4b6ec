package com.example;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Applies brooch affix bonuses from socketed armor to players.
 * Every 10 server ticks, the bonuses are recalculated.
 *
 * Bonus types:
 * - MINING_SPEED → Attributes.MINING_EFFICIENCY (ADD_MULTIPLIED_TOTAL)
 * - DAMAGE → Attributes.ATTACK_DAMAGE (ADD_MULTIPLIED_TOTAL)
 * - SPEED → Attributes.MOVEMENT_SPEED (ADD_MULTIPLIED_TOTAL)
 * - ATTACK_SPEED → Attributes.ATTACK_SPEED (ADD_MULTIPLIED_TOTAL)
 * - MAX_MANA → PlayerData.maxMana (percentage)
 * - MANA_REGEN → PlayerData.manaRegenInterval (percentage reduction)
 */
public final class BroochEffectHandler {
    private BroochEffectHandler() {}

    private static final Identifier BROOCH_MINING_SPEED_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "brooch_mining_speed");
    private static final Identifier BROOCH_DAMAGE_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "brooch_damage");
    private static final Identifier BROOCH_SPEED_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "brooch_speed");
    private static final Identifier BROOCH_ATTACK_SPEED_ID =
            Identifier.fromNamespaceAndPath("adventurermod", "brooch_attack_speed");

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Sums matching affixes across the four armor slots only; held items are not counted. The
     * result is 0 when nothing is socketed.
     */
    public static float getTotalAffixValue(LivingEntity entity, BroochAffixType type) {
        float total = 0f;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            BroochRoll roll = stack.get(ModDataComponents.SOCKETED_BROOCH);
            if (roll != null) {
                for (BroochRoll.AffixRoll affix : roll.affixes()) {
                    if (affix.type() == type) {
                        total += affix.value();
                    }
                }
            }
        }
        return total;
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on every 10th server tick, so equipping or removing armor takes up to 10 ticks
            // to show.
            if (server.getTickCount() % 10 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                applyAttributeBonus(player, Attributes.MINING_EFFICIENCY, BROOCH_MINING_SPEED_ID, BroochAffixType.MINING_SPEED);
                applyAttributeBonus(player, Attributes.ATTACK_DAMAGE, BROOCH_DAMAGE_ID, BroochAffixType.DAMAGE);
                applyAttributeBonus(player, Attributes.MOVEMENT_SPEED, BROOCH_SPEED_ID, BroochAffixType.SPEED);
                applyAttributeBonus(player, Attributes.ATTACK_SPEED, BROOCH_ATTACK_SPEED_ID, BroochAffixType.ATTACK_SPEED);
                applyManaBonuses(player);
            }
        });
    }

    private static void applyAttributeBonus(ServerPlayer player, Holder<Attribute> attribute,
                                              Identifier modifierId, BroochAffixType affixType) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        // The old modifier is removed before recomputing so the fixed id never stacks. With a
        // total of 0 it stays removed, which clears the bonus when armor comes off.
        instance.removeModifier(modifierId);
        float total = getTotalAffixValue(player, affixType);
        if (total > 0) {
            // ADD_MULTIPLIED_TOTAL with 0.03 multiplies the final attribute value by 1.03.
            instance.addPermanentModifier(new AttributeModifier(modifierId, total,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Max mana and mana regen from brooch affixes are applied directly to PlayerData.
     * The previously applied bonus is stored so it can be removed before the new one
     * is added, which avoids double-adding.
     */
    private static void applyManaBonuses(ServerPlayer player) {
        PlayerData data = PlayerDataManager.get(player);

        // Max mana: subtract the old brooch bonus and add the new one
        int cleanMaxMana = data.maxMana - data.appliedBroochManaBonusAmount;
        float maxManaPct = getTotalAffixValue(player, BroochAffixType.MAX_MANA);
        int newManaBonus = Math.round(cleanMaxMana * maxManaPct);

        data.maxMana = cleanMaxMana + newManaBonus;
        data.appliedBroochManaBonusAmount = newManaBonus;

        // Clamp current mana
        if (data.mana > data.maxMana) {
            data.mana = data.maxMana;
        }

        // Mana regen: a percentage reduction of manaRegenInterval (lower interval = faster regen).
        // Restore the interval without the old brooch bonus and apply the new one.
        int cleanInterval = data.manaRegenInterval + data.appliedBroochManaRegenBonus;
        float regenPct = getTotalAffixValue(player, BroochAffixType.MANA_REGEN);
        // Higher % = lower interval (faster regen). 10% regen = reduce interval by 10%.
        int newRegenBonus = Math.round(cleanInterval * regenPct);
        // The interval never drops below 1.
        data.manaRegenInterval = Math.max(1, cleanInterval - newRegenBonus);
        data.appliedBroochManaRegenBonus = newRegenBonus;
    }
}
