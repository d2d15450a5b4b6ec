package com.example.quest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

/** Keeps the quest books a player carries in step with their quest's progress. */
public final class QuestBookSync {

    private QuestBookSync() {
    }

    /** Rewrites every copy of this quest's book in the player's inventory. */
    public static void refreshHeld(ServerPlayer player, ActiveQuest quest) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (quest.questId.equals(QuestBookFactory.questIdOf(inv.getItem(i)))) {
                inv.setItem(i, QuestBookFactory.createFor(quest, player.level().registryAccess()));
            }
        }
    }
}
