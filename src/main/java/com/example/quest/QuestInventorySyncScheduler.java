package com.example.quest;

import com.example.PlayerDataManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Once a second, brings each player's quests up to date with what they carry (retrieve-item
 * objectives count the items in the inventory until met; turning in takes them) and where they
 * are (structure and Nether objectives), refreshing the quest books when something changed.
 */
public final class QuestInventorySyncScheduler {

    static final int INTERVAL_TICKS = 20;

    private QuestInventorySyncScheduler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % INTERVAL_TICKS != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                for (ActiveQuest quest : ActiveQuest.allOf(PlayerDataManager.get(player).questProgress)) {
                    sync(player, quest);
                }
            }
        });
    }

    static void sync(ServerPlayer player, ActiveQuest quest) {
        boolean wasSatisfied = quest.isObjectiveSatisfied();
        boolean changed = false;
        switch (quest.resolveObjectiveType()) {
            case RETRIEVE_ITEM -> {
                // Counts follow the inventory until the objective is met; then it stays met until turn-in.
                if (wasSatisfied) return;
                for (QuestObjective.Requirement req : quest.resolveRequirements()) {
                    changed |= quest.setCount(req.targetId(), countItem(player, req.targetId()));
                }
            }
            case FIND_STRUCTURE -> changed = !quest.objectiveComplete && insideStructure(player, quest.resolveTargetId());
            case ENTER_NETHER -> changed = !quest.objectiveComplete && player.level().dimension() == Level.NETHER;
            default -> {
            }
        }
        if (!changed) return;
        if (quest.isLocationObjective()) quest.objectiveComplete = true;
        QuestFeedback.progressed(player, quest, wasSatisfied);
    }

    private static boolean insideStructure(ServerPlayer player, String structureId) {
        return player.level().structureManager().getStructureWithPieceAt(player.blockPosition(),
                ResourceKey.create(Registries.STRUCTURE, Identifier.parse(structureId))).isValid();
    }

    static int countItem(ServerPlayer player, String itemId) {
        Inventory inv = player.getInventory();
        int count = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /** Takes up to {@code amount} of the item out of the player's inventory. */
    static void removeItems(ServerPlayer player, String itemId, int amount) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.isEmpty() || !itemId.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) continue;
            int take = Math.min(amount, stack.getCount());
            stack.shrink(take);
            amount -= take;
            if (stack.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
        }
    }
}
