/*
 * Finishing a drink on the server adds manaRestored to the player's PlayerData mana, capped at
 * maxMana. It also applies MAGIC_KNOWLEDGE with amplifier potionLevel - 1 and sends the updated
 * data to that client. A separate slot right-click handler swaps one Basic potion and one shard
 * for a Refined potion.
 */
package com.example;

import com.example.network.SyncPlayerDataPacket;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.Level;

/**
 * Mana Potion: drinking it restores mana and grants Magic Knowledge (of the potion's level).
 * A Basic Mana Potion right-clicked onto an Amethyst Shard in the inventory is refined
 * into a Refined Mana Potion.
 */
public class ManaPotionItem extends Item {
    private static final int KNOWLEDGE_DURATION_TICKS = 3600; // 3 minutes
    /**
     * This is the mana added per drink; the total never goes past the player's maxMana.
     */
    private final int manaRestored;
    /**
     * The effect amplifier is potionLevel - 1, so a level 2 potion applies amplifier 1.
     */
    private final int potionLevel;

    public ManaPotionItem(Properties properties, int manaRestored, int potionLevel) {
        // The consumable component makes the item drinkable, and usingConvertsTo leaves a glass
        // bottle behind.
        super(properties.component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
                .usingConvertsTo(Items.GLASS_BOTTLE));
        this.manaRestored = manaRestored;
        this.potionLevel = potionLevel;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // super applies the consume behaviour and returns what is left in the hand; that result is
        // passed back unchanged.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            PlayerData data = PlayerDataManager.get(player);
            // Example: with mana 90, maxMana 100 and manaRestored 25, mana becomes 100, not 115.
            data.mana = Math.min(data.maxMana, data.mana + manaRestored);
            ModMobEffects.applyExclusiveStatBuff(player, ModMobEffects.MAGIC_KNOWLEDGE,
                    KNOWLEDGE_DURATION_TICKS, potionLevel - 1);
            // The changed data is sent so that the client's copy shows the new mana.
            ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
        }
        return result;
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack thisStack, Slot slot, ClickAction action, Player player) {
        // The check compares the item instance, so Refined and Advanced potions fall through to
        // normal slot behaviour.
        if (action != ClickAction.SECONDARY || this != ModItems.BASIC_MANA_POTION) return false;
        ItemStack shard = slot.getItem();
        if (!shard.is(Items.AMETHYST_SHARD)) return false;
        // Each click spends exactly one shard and one potion, whatever the stack sizes are.
        shard.shrink(1);
        slot.setChanged();
        thisStack.shrink(1);
        ItemStack refined = new ItemStack(ModItems.REFINED_MANA_POTION);
        // When the inventory is full, the refined potion is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(refined)) player.drop(refined, false);
        player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.2f);
        return true;
    }
}
