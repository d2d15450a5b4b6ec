/*
 * Sends the chat lines, action-bar text and sounds for each quest step: acceptance, progress,
 * objective completion, reminder and turn-in. progressed also refreshes the carried books. It
 * compares the objective state before and after a change to choose between a one-time completion
 * notice and an action-bar progress line.
 */
package com.example.quest;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Messages and sounds a player gets as their quests move along. */
public final class QuestFeedback {

    private QuestFeedback() {
    }

    public static void objectiveComplete(ServerPlayer player, ActiveQuest quest) {
        player.sendSystemMessage(Component.literal("§a✔ Objective complete: §f" + quest.resolveTitle()
                + "§a — return to the quest giver to turn it in."));
        // A null source player makes the sound play for everyone nearby, this player included.
        // Pitch 1.4 sets it apart from the turn-in sound at 1.0.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    /** After a count or flag changed: refreshes the books and shows the progress, or the completion once. */
    static void progressed(ServerPlayer player, ActiveQuest quest, boolean wasSatisfied) {
        QuestBookSync.refreshHeld(player, quest);
        // wasSatisfied must be read before the change. A count going from 10/10 to 11/10 then
        // finds it true and does not announce completion again.
        if (!wasSatisfied && quest.isObjectiveSatisfied()) {
            objectiveComplete(player, quest);
        } else if (!quest.isLocationObjective()) {
            // true sends the text to the action bar rather than to chat.
            player.displayClientMessage(Component.literal("§e" + quest.resolveTitle() + ": §f"
                    + String.join(", ", QuestBookFactory.progressLines(quest))), true);
        }
    }

    static void accepted(ServerPlayer player, ActiveQuest quest) {
        // The story flag is checked before the purple flag, so a quest marked as both reads as a
        // story quest.
        String kind = quest.isStory ? "§2Story quest" : quest.isPurple ? "§5Purple quest" : "§6Quest";
        StringBuilder sb = new StringBuilder(kind).append(" accepted: §f").append(quest.resolveTitle());
        for (String lore : quest.resolveLore()) sb.append("\n§7§o").append(lore);
        for (String line : QuestBookFactory.progressLines(quest)) sb.append("\n§e▪ §f").append(line);
        player.sendSystemMessage(Component.literal(sb.toString()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    static void reminder(ServerPlayer player, ActiveQuest quest) {
        // The reminder goes to chat, unlike progress, which goes to the action bar.
        player.sendSystemMessage(Component.literal("§e" + quest.resolveTitle() + " — not done yet: §f"
                + String.join(", ", QuestBookFactory.progressLines(quest))));
    }

    static void turnedIn(ServerPlayer player, ActiveQuest quest) {
        player.sendSystemMessage(Component.literal("§a✔ Quest complete: §f" + quest.resolveTitle()));
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
