/*
 * Handles villager deaths on the server. It treats the villager as a quest giver if the village
 * giver state, the random giver tracker or any online player's active quest names it, and it
 * messages each player whose quest it gave. For a giver, it records the death with position and
 * game time, removes its marker and resends giver status to every player. Finding a replacement is
 * left to the periodic pass in QuestGiverReassignmentHandler.
 */
package com.example.quest;

import com.example.PlayerDataManager;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * When a quest giver dies: records it as dead (the Codex shows "searching for a replacement"),
 * removes its marker and tells the players holding its quests. {@link QuestGiverReassignmentHandler}
 * then looks for a replacement.
 */
public final class QuestDeathHandler {

    private QuestDeathHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof Villager villager) || !(villager.level() instanceof ServerLevel level)) return;
            UUID giver = villager.getUUID();
            // Loaded before isRegistered so the tracker reflects this level.
            RandomQuestGiverTracker.load(level);
            VillageQuestGiverState state = VillageQuestGiverState.get(level);
            boolean isGiver = state.findVillageOriginByGiver(giver) != null || RandomQuestGiverTracker.isRegistered(giver);
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                for (ActiveQuest quest : ActiveQuest.allOf(PlayerDataManager.get(player).questProgress)) {
                    if (!giver.equals(quest.giverUuid)) continue;
                    // A quest pointing at this villager makes it a giver even when neither
                    // registry knows it.
                    isGiver = true;
                    player.sendSystemMessage(Component.literal("§cThe giver of \"" + quest.resolveTitle()
                            + "\" has died. Someone nearby may take over the request."));
                }
            }
            // A villager that nobody recorded as a giver stops here, without any state change.
            if (!isGiver) return;
            // The position and time recorded here drive the replacement search and the lost
            // timeout later on.
            state.markDead(giver, villager.blockPosition(), level.getGameTime());
            QuestGiverMarkerManager.removeMarker(level, giver);
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                QuestGiverStatusSync.sendTo(player);
            }
        });
    }
}
