package com.example.quest;

/** Kind of quest a giver hands out; picks the colour of the giver's marker. */
public enum QuestType {
    /** The sequential storyline (green marker). */
    STORY,
    /** A one-off request from a random giver (yellow marker). */
    RANDOM,
    /** A rare milestone quest from a random giver (purple marker). */
    PURPLE
}
