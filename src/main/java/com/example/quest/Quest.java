package com.example.quest;

import java.util.List;

/** Immutable definition of one story stage: what it asks for, its text and its reward. */
public record Quest(String id, int stage, QuestObjective objective, String title, List<String> lore, QuestReward reward) {
}
