/*
 * Builds one status entry for each of a player's active quests, the story quest first and then
 * each random quest, by checking the quest's giver in the level's VillageQuestGiverState. It sends
 * all the entries to that player's client in a single QuestGiverStatusSyncPacket.
 */
package com.example.quest;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.network.QuestGiverStatusSyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single helper that pushes the current giver-status snapshot for a player's
 * active quests to that player's client.
 */
public final class QuestGiverStatusSync {

    private QuestGiverStatusSync() {}

    /** Sends a status snapshot for {@code player}'s active quests; nothing is sent if there are none. */
    public static void sendTo(ServerPlayer player) {
        // Giver state is read per ServerLevel, so a player outside one gets nothing.
        if (!(player.level() instanceof ServerLevel level)) return;
        PlayerData data = PlayerDataManager.get(player);
        QuestProgress progress = data.questProgress;
        VillageQuestGiverState giverState = VillageQuestGiverState.get(level);
        List<QuestGiverStatusSyncPacket.Entry> out = new ArrayList<>();

        // When a story quest exists, it is always the first entry; random quests follow in the
        // map's iteration order.
        if (progress.storyQuest != null) {
            out.add(entryFor(giverState, progress.storyQuest));
        }
        for (ActiveQuest randomQuest : progress.randomQuests.values()) {
            out.add(entryFor(giverState, randomQuest));
        }

        // With no active quests, no packet is sent at all, rather than an empty list.
        if (out.isEmpty()) return;
        ServerPlayNetworking.send(player, new QuestGiverStatusSyncPacket(out));
    }

    private static QuestGiverStatusSyncPacket.Entry entryFor(VillageQuestGiverState state,
                                                              ActiveQuest active) {
        UUID giverId = active.giverUuid;
        // A quest with no recorded giver is reported as alive.
        if (giverId == null)
            return new QuestGiverStatusSyncPacket.Entry(active.questId,
                QuestGiverStatusSyncPacket.STATUS_ALIVE);
        byte status;
        // Story quests skip the permanent-loss check, so a random quest whose giver is lost gets
        // LOST, while a story quest with the same giver gets SEARCHING if that giver is dead, or
        // ALIVE otherwise.
        if (!active.isStory && state.isPermanentlyLost(giverId)) {
            status = QuestGiverStatusSyncPacket.STATUS_LOST;
        } else if (state.isDead(giverId)) {
            status = QuestGiverStatusSyncPacket.STATUS_SEARCHING;
        } else {
            status = QuestGiverStatusSyncPacket.STATUS_ALIVE;
        }
        return new QuestGiverStatusSyncPacket.Entry(active.questId, status);
    }
}
