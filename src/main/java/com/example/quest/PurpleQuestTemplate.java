package com.example.quest;

/**
 * Definition of a purple (rare) quest: offered by a random giver at every
 * {@link QuestProgress#PURPLE_MILESTONE_INTERVAL}th random quest, once per player.
 */
public class PurpleQuestTemplate {

    public final String id;
    public final String title;
    /** Lowest player level the quest is offered at. */
    public final int minLevel;
    public final QuestObjective objective;
    public final String lore;
    public final QuestReward reward;

    public PurpleQuestTemplate(String id, String title, int minLevel, QuestObjective objective, String lore, QuestReward reward) {
        this.id = id;
        this.title = title;
        this.minLevel = minLevel;
        this.objective = objective;
        this.lore = lore;
        this.reward = reward;
    }
}
