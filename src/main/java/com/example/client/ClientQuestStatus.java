/*
 * Holds the latest status byte per quest id from sync packets. Each packet's entries are merged
 * in, so ids left out of a packet keep their old status.
 */
package com.example.client;

import com.example.network.QuestGiverStatusSyncPacket;

import java.util.HashMap;
import java.util.Map;

public final class ClientQuestStatus {
    private static final Map<String, Byte> statusByQuestId = new HashMap<>();

    private ClientQuestStatus() {}

    public static void receive(QuestGiverStatusSyncPacket packet) {
        for (QuestGiverStatusSyncPacket.Entry e : packet.entries()) {
            statusByQuestId.put(e.questId(), e.status());
        }
    }

    public static byte getStatus(String questId) {
        Byte v = statusByQuestId.get(questId);
        // An unknown id reports 0.
        return v == null ? 0 : v;
    }
}
