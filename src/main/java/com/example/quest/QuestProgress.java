package com.example.quest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Per-player quest state.
 *
 * <ul>
 *   <li><b>Story quests</b> are sequential: the next one starts from the stage after
 *       {@link #storyStageCompleted}, the highest stage finished so far.</li>
 *   <li><b>Random quests</b> are keyed by the UUID of their giver villager.</li>
 * </ul>
 *
 * Persisted as a {@code quests} compound.
 */
public class QuestProgress {

    /** Interval of completed random quests at which a purple quest is issued. */
    public static final int PURPLE_MILESTONE_INTERVAL = 20;

    /** Active story quest, or null (fresh player, or waiting for the next stage). */
    public ActiveQuest storyQuest;

    /** Highest completed story stage. */
    public int storyStageCompleted;

    /** Origin of the village the current story stage was begun in. */
    public BlockPos storyVillageOrigin;

    /** Last known UUID and position of the story quest giver; null until it has been seen. */
    public UUID lastSeenStoryGiverUuid;
    public BlockPos lastSeenStoryGiverPos;

    /** Active random quests keyed by the villager UUID that owns each. Multiple at once. */
    public final Map<UUID, ActiveQuest> randomQuests = new HashMap<>();

    /** Template ids of purple quests already completed by this player. */
    public final Set<String> completedPurpleQuestIds = new HashSet<>();

    /** Lifetime count of completed random quests. */
    public int completedRandomQuestCount = 0;

    public boolean hasStoryQuest() {
        return storyQuest != null;
    }

    /** True when the full storyline has been completed (and no quest is active). */
    public boolean storyComplete() {
        // Both conditions are required: a player holding the final stage's quest has not finished
        // the storyline yet.
        return storyQuest == null && storyStageCompleted >= StoryQuestRegistry.maxStage();
    }

    /** Sets up the next story stage, anchored to the given giver villager and village.
     * No-op if the storyline is exhausted. */
    public void beginNextStoryStage(UUID giverUuid, BlockPos villageOrigin) {
        // next() is given the highest completed stage, so a fresh player (0) gets the first stage
        // after 0. Any active story quest is replaced without being completed.
        Quest next = StoryQuestRegistry.next(storyStageCompleted);
        if (next == null) {
            return; // storyline exhausted
        }
        storyQuest = ActiveQuest.forStory(next, giverUuid);
        storyVillageOrigin = villageOrigin;
    }

    /** Marks the current story stage done and clears the active quest. Call on completion. */
    public void completeStoryQuest() {
        if (storyQuest == null) {
            return;
        }
        // Math.max keeps completing a lower stage from lowering the progress already recorded.
        storyStageCompleted = Math.max(storyStageCompleted, storyQuest.stage);
        storyQuest = null;
    }

    public ActiveQuest getRandomQuest(UUID giverUuid) {
        return randomQuests.get(giverUuid);
    }

    public void addRandomQuest(ActiveQuest quest) {
        // Keyed by giver, so a second quest from the same villager replaces the first. Each giver
        // holds at most one random quest.
        randomQuests.put(quest.giverUuid, quest);
    }

    public void removeRandomQuest(UUID giverUuid) {
        randomQuests.remove(giverUuid);
    }

    /** Records a purple quest as done. */
    public void markPurpleCompleted(String templateId) {
        // Null ids are ignored, so the set never holds null.
        if (templateId != null) {
            completedPurpleQuestIds.add(templateId);
        }
    }

    public boolean hasCompletedPurple(String templateId) {
        return completedPurpleQuestIds.contains(templateId);
    }

    /**
     * Re-points any active story or random quest whose giver UUID equals {@code oldGiver}
     * at {@code newGiver}.
     */
    public void reassignGiver(UUID oldGiver, UUID newGiver) {
        // oldGiver must be non-null because equals is called on it. A story quest with a null
        // giver is never matched.
        if (storyQuest != null && oldGiver.equals(storyQuest.giverUuid)) {
            storyQuest.giverUuid = newGiver;
        }
        // The quest moves to the new key. If newGiver already held a random quest, that quest is
        // overwritten.
        ActiveQuest moved = randomQuests.remove(oldGiver);
        if (moved != null) {
            moved.giverUuid = newGiver;
            randomQuests.put(newGiver, moved);
        }
    }

    private static final String ACTIVE_KEY = "randomQuests";

    public void writeToNbt(CompoundTag nbt) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("storyStageCompleted", storyStageCompleted);
        if (storyQuest != null) {
            tag.put("storyQuest", storyQuest.toNbt());
        }
        if (storyVillageOrigin != null) {
            tag.putInt("villageX", storyVillageOrigin.getX());
            tag.putInt("villageY", storyVillageOrigin.getY());
            tag.putInt("villageZ", storyVillageOrigin.getZ());
        }
        if (lastSeenStoryGiverUuid != null) tag.putString("lastSeenStoryGiverUuid", lastSeenStoryGiverUuid.toString());
        if (lastSeenStoryGiverPos != null) {
            tag.putInt("lastSeenStoryGiverX", lastSeenStoryGiverPos.getX());
            tag.putInt("lastSeenStoryGiverY", lastSeenStoryGiverPos.getY());
            tag.putInt("lastSeenStoryGiverZ", lastSeenStoryGiverPos.getZ());
        }

        ListTag randomList = new ListTag();
        for (ActiveQuest q : randomQuests.values()) {
            randomList.add(q.toNbt());
        }
        // The list is written even when empty, so a reload never sees stale entries.
        tag.put(ACTIVE_KEY, randomList);

        ListTag completedPurpleList = new ListTag();
        for (String id : completedPurpleQuestIds) {
            // Each id is wrapped in a compound under "id", which is the shape readFromNbt expects.
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("id", id);
            completedPurpleList.add(entryTag);
        }
        tag.put("completedPurpleQuestIds", completedPurpleList);
        tag.putInt("completedRandomQuestCount", completedRandomQuestCount);

        nbt.put("quests", tag);
    }

    public void readFromNbt(CompoundTag nbt) {
        // Every field is reset first, so a missing or partial tag yields fresh-player defaults
        // rather than state left over from an earlier read.
        this.storyQuest = null;
        this.storyStageCompleted = 0;
        this.storyVillageOrigin = null;
        this.lastSeenStoryGiverUuid = null;
        this.lastSeenStoryGiverPos = null;
        this.randomQuests.clear();
        this.completedPurpleQuestIds.clear();
        this.completedRandomQuestCount = 0;

        // A tag with no "quests" compound leaves the player in the fresh state.
        CompoundTag tag = nbt.getCompound("quests").orElse(null);
        if (tag == null) {
            return;
        }

        this.storyStageCompleted = tag.getInt("storyStageCompleted").orElse(0);

        tag.getCompound("storyQuest").ifPresent(c -> this.storyQuest = ActiveQuest.fromNbt(c));

        // Only the X key decides whether a village origin exists. A missing Y or Z falls back to
        // 0.
        Integer villageX = tag.getInt("villageX").orElse(null);
        if (villageX != null) {
            this.storyVillageOrigin = new BlockPos(
                    villageX,
                    tag.getInt("villageY").orElse(0),
                    tag.getInt("villageZ").orElse(0));
        }
        String lastSeenUuid = tag.getString("lastSeenStoryGiverUuid").orElse(null);
        // An empty or malformed UUID string is ignored and leaves the field null.
        if (lastSeenUuid != null && !lastSeenUuid.isEmpty()) {
            try { this.lastSeenStoryGiverUuid = UUID.fromString(lastSeenUuid); } catch (IllegalArgumentException ignored) { }
        }
        Integer lastSeenX = tag.getInt("lastSeenStoryGiverX").orElse(null);
        if (lastSeenX != null) {
            this.lastSeenStoryGiverPos = new BlockPos(
                    lastSeenX,
                    tag.getInt("lastSeenStoryGiverY").orElse(0),
                    tag.getInt("lastSeenStoryGiverZ").orElse(0));
        }

        ListTag randomList = tag.getList(ACTIVE_KEY).orElse(null);
        if (randomList != null) {
            for (int i = 0; i < randomList.size(); i++) {
                randomList.getCompound(i).ifPresent(c -> {
                    ActiveQuest q = ActiveQuest.fromNbt(c);
                    // Entries without a giver UUID are dropped because they cannot be keyed.
                    if (q.giverUuid != null) {
                        randomQuests.put(q.giverUuid, q);
                    }
                });
            }
        }

        ListTag completedPurpleList = tag.getList("completedPurpleQuestIds").orElse(null);
        if (completedPurpleList != null) {
            for (int i = 0; i < completedPurpleList.size(); i++) {
                // List entries that are not compounds, or that lack a string "id", are skipped.
                completedPurpleList.getCompound(i).ifPresent(c -> c.getString("id").ifPresent(completedPurpleQuestIds::add));
            }
        }
        this.completedRandomQuestCount = tag.getInt("completedRandomQuestCount").orElse(0);
    }
}
