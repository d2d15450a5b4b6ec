package com.example.quest;

import com.example.PlayerDataManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

/** Counts kills by a player towards their active kill-mob quests. */
public final class QuestKillProgressHandler {

    private QuestKillProgressHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(source.getEntity() instanceof ServerPlayer player)) return;
            count(player, QuestObjective.Type.KILL_MOB, BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        });
    }

    /** Adds one towards every active quest of the player whose objective is of this type and targets this id. */
    static void count(ServerPlayer player, QuestObjective.Type type, String targetId) {
        for (ActiveQuest quest : ActiveQuest.allOf(PlayerDataManager.get(player).questProgress)) {
            if (quest.resolveObjectiveType() != type) continue;
            boolean wasSatisfied = quest.isObjectiveSatisfied();
            if (quest.setCount(targetId, quest.count(targetId) + 1)) {
                QuestFeedback.progressed(player, quest, wasSatisfied);
            }
        }
    }
}
