/*
 * Holds one accepted quest's state and resolves its text, objective and reward. Story quests look
 * up their definition by stage and purple quests by template id; when no definition is found, or
 * for random quests, the fields set by forRandom are used, with questId and empty lore as the last
 * fallbacks. count and setCount read and write progress, choosing between the single counter and
 * the per-target map by how many requirements the resolved objective has. toNbt and fromNbt save
 * and restore the fields, and uuid parses the stored giver id.
 */
package com.example.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Runtime state of one accepted quest. Story and purple quests resolve their text,
 * objective and reward from {@link StoryQuestRegistry} / {@link PurpleQuestRegistry};
 * a random quest carries its own generated content.
 *
 * <p>A single-requirement objective counts in {@link #progress}; one with several
 * requirements counts each in {@link #requirementProgress}. Location objectives use
 * {@link #objectiveComplete}.
 */
public class ActiveQuest {

    public String questId;
    public int stage;
    public boolean isStory;
    public boolean isPurple;
    public String purpleTemplateId;
    public UUID giverUuid;
    /** Where the giver was last seen by this player; null until seen. */
    public BlockPos lastKnownGiverPos;
    public boolean objectiveComplete;
    public int progress;
    public final Map<String, Integer> requirementProgress = new HashMap<>();

    // Random quests only: the generated content.
    private String randomTitle;
    private String randomLore;
    private QuestObjective randomObjective;
    private long rewardCoins;
    private int rewardXp;

    /**
     * Fallback objective for when neither a registry definition nor a generated objective is
     * present.
     */
    private static final QuestObjective NONE = QuestObjective.of(QuestObjective.Type.RETRIEVE_ITEM);

    /**
     * A story quest stores only its id, stage and giver; its title, lore, objective and reward are
     * looked up later in StoryQuestRegistry by stage.
     */
    public static ActiveQuest forStory(Quest quest, UUID giver) {
        ActiveQuest q = new ActiveQuest();
        q.questId = quest.id();
        q.stage = quest.stage();
        q.isStory = true;
        q.giverUuid = giver;
        return q;
    }

    static ActiveQuest forPurple(PurpleQuestTemplate template, UUID giver) {
        ActiveQuest q = new ActiveQuest();
        // The prefix keeps purple ids apart from random ones; for example, template id "bees"
        // gives "purple_bees".
        q.questId = "purple_" + template.id;
        q.isPurple = true;
        q.purpleTemplateId = template.id;
        q.giverUuid = giver;
        return q;
    }

    static ActiveQuest forRandom(UUID giver, String title, String lore, QuestObjective objective, long coins, int xp) {
        ActiveQuest q = new ActiveQuest();
        // The id is "random_" plus the first 8 characters of a random UUID, which are hex digits,
        // for example "random_1a2b3c4d".
        q.questId = "random_" + UUID.randomUUID().toString().substring(0, 8);
        q.giverUuid = giver;
        q.randomTitle = title;
        q.randomLore = lore;
        q.randomObjective = objective;
        q.rewardCoins = coins;
        q.rewardXp = xp;
        return q;
    }

    /** The player's story quest (if any) followed by their random and purple quests. */
    static List<ActiveQuest> allOf(QuestProgress progress) {
        // Capacity is the number of random quests plus one slot for the story quest, which is
        // added first so it sits at index 0 when present.
        List<ActiveQuest> all = new ArrayList<>(progress.randomQuests.size() + 1);
        if (progress.storyQuest != null) all.add(progress.storyQuest);
        all.addAll(progress.randomQuests.values());
        return all;
    }

    // ---- resolution ----

    private QuestObjective objective() {
        // When the registry has no entry for a story stage or purple template, resolution falls
        // through to the generated objective and then to NONE.
        if (isStory) {
            Quest def = StoryQuestRegistry.get(stage);
            if (def != null) return def.objective();
        } else if (isPurple) {
            PurpleQuestTemplate def = PurpleQuestRegistry.get(purpleTemplateId);
            if (def != null) return def.objective;
        }
        return randomObjective != null ? randomObjective : NONE;
    }

    public String resolveTitle() {
        if (isStory) {
            Quest def = StoryQuestRegistry.get(stage);
            return def != null ? def.title() : questId;
        }
        if (isPurple) {
            PurpleQuestTemplate def = PurpleQuestRegistry.get(purpleTemplateId);
            return def != null ? def.title : questId;
        }
        // A random quest without a generated title shows its questId, as does a story or purple
        // quest whose definition is missing.
        return randomTitle != null ? randomTitle : questId;
    }

    public List<String> resolveLore() {
        if (isStory) {
            Quest def = StoryQuestRegistry.get(stage);
            return def != null ? def.lore() : List.of();
        }
        if (isPurple) {
            PurpleQuestTemplate def = PurpleQuestRegistry.get(purpleTemplateId);
            // Purple and random lore is a single string, wrapped in a one-element list to match
            // the list form of story lore.
            return def != null ? List.of(def.lore) : List.of();
        }
        return randomLore != null ? List.of(randomLore) : List.of();
    }

    public QuestReward resolveReward() {
        if (isStory) {
            Quest def = StoryQuestRegistry.get(stage);
            if (def != null) return def.reward();
        } else if (isPurple) {
            PurpleQuestTemplate def = PurpleQuestRegistry.get(purpleTemplateId);
            if (def != null) return def.reward;
        }
        // The fallback reward is built from the stored coins and XP; for a story or purple quest
        // whose definition is missing, these stay 0 unless fromNbt loaded them.
        return QuestReward.of().coins(rewardCoins).levelXp(rewardXp);
    }

    public QuestObjective.Type resolveObjectiveType() {
        return objective().type;
    }

    public List<QuestObjective.Requirement> resolveRequirements() {
        return objective().requirements;
    }

    /** Target of the first requirement ("" when there is none). */
    public String resolveTargetId() {
        List<QuestObjective.Requirement> reqs = resolveRequirements();
        // Reports only the first requirement; per-target counts for the other requirements come
        // from count.
        return reqs.isEmpty() ? "" : reqs.get(0).targetId();
    }

    public int resolveAmountRequired() {
        List<QuestObjective.Requirement> reqs = resolveRequirements();
        // Returns 0 when the objective has no requirements, in line with the empty target id
        // above.
        return reqs.isEmpty() ? 0 : reqs.get(0).amount();
    }

    /** Structure and Nether objectives: done by reaching the place, tracked by {@link #objectiveComplete}. */
    public boolean isLocationObjective() {
        return objective().isLocation();
    }

    /** Same as {@link #isLocationObjective()}. */
    public boolean isStructureObjective() {
        return isLocationObjective();
    }

    public boolean isObjectiveSatisfied() {
        // Location objectives ignore all counts and depend only on objectiveComplete.
        if (isLocationObjective()) return objectiveComplete;
        List<QuestObjective.Requirement> reqs = resolveRequirements();
        // An objective with no requirements is never satisfied. For example, requirements of
        // zombie×5 and bone×3 with counts 5 and 2 fail on bone.
        if (reqs.isEmpty()) return false;
        for (QuestObjective.Requirement req : reqs) {
            if (count(req.targetId()) < req.amount()) return false;
        }
        return true;
    }

    /** Current count towards the requirement with this target. */
    public int count(String targetId) {
        // With zero or one requirement, the single progress counter is used and targetId is
        // ignored. With two or more, each target has its own entry, and a missing entry counts as
        // 0.
        return resolveRequirements().size() <= 1 ? progress : requirementProgress.getOrDefault(targetId, 0);
    }

    /** Sets the count of the requirement with this target, capped at its amount; true when it changed. */
    public boolean setCount(String targetId, int value) {
        List<QuestObjective.Requirement> reqs = resolveRequirements();
        for (QuestObjective.Requirement req : reqs) {
            if (!req.targetId().equals(targetId)) continue;
            // Clamps to the range 0 to amount: with amount 5, a value of 7 stores 5 and a value of
            // -2 stores 0.
            int capped = Math.max(0, Math.min(value, req.amount()));
            // If the clamped value equals the current count, the method returns false and leaves
            // the state untouched.
            if (capped == count(targetId)) return false;
            if (reqs.size() <= 1) progress = capped;
            else requirementProgress.put(targetId, capped);
            return true;
        }
        // Returns false when no requirement has this target; only the first matching requirement
        // is ever updated.
        return false;
    }

    // ---- NBT ----

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("questId", questId);
        tag.putInt("stage", stage);
        tag.putBoolean("story", isStory);
        tag.putBoolean("purple", isPurple);
        // Optional fields are written only when set, so fromNbt finds them absent and restores
        // null.
        if (purpleTemplateId != null) tag.putString("purpleTemplateId", purpleTemplateId);
        if (giverUuid != null) tag.putString("giver", giverUuid.toString());
        // The position is stored as three separate ints, and fromNbt decides whether a position
        // exists from giverX alone.
        if (lastKnownGiverPos != null) {
            tag.putInt("giverX", lastKnownGiverPos.getX());
            tag.putInt("giverY", lastKnownGiverPos.getY());
            tag.putInt("giverZ", lastKnownGiverPos.getZ());
        }
        tag.putBoolean("objectiveComplete", objectiveComplete);
        tag.putInt("progress", progress);
        // Per-target counts are written as a list of id/count compounds, and the list is written
        // even when the map is empty.
        ListTag counts = new ListTag();
        for (Map.Entry<String, Integer> e : requirementProgress.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", e.getKey());
            c.putInt("count", e.getValue());
            counts.add(c);
        }
        tag.put("requirementProgress", counts);
        // Generated content is saved only when a generated objective exists, that is, for quests
        // made by forRandom or loaded with one.
        if (randomObjective != null) {
            tag.putString("title", randomTitle);
            tag.putString("lore", randomLore);
            tag.put("objective", randomObjective.toNbt());
            tag.putLong("rewardCoins", rewardCoins);
            tag.putInt("rewardXp", rewardXp);
        }
        return tag;
    }

    public static ActiveQuest fromNbt(CompoundTag tag) {
        ActiveQuest q = new ActiveQuest();
        // Each read falls back to a default when its key is missing, so a partial tag still loads.
        q.questId = tag.getString("questId").orElse("");
        q.stage = tag.getInt("stage").orElse(0);
        q.isStory = tag.getBoolean("story").orElse(false);
        q.isPurple = tag.getBoolean("purple").orElse(false);
        q.purpleTemplateId = tag.getString("purpleTemplateId").orElse(null);
        q.giverUuid = uuid(tag.getString("giver").orElse(null));
        Integer x = tag.getInt("giverX").orElse(null);
        if (x != null) {
            // Y and Z default to 0 when only giverX is present.
            q.lastKnownGiverPos = new BlockPos(x, tag.getInt("giverY").orElse(0), tag.getInt("giverZ").orElse(0));
        }
        q.objectiveComplete = tag.getBoolean("objectiveComplete").orElse(false);
        q.progress = tag.getInt("progress").orElse(0);
        ListTag counts = tag.getList("requirementProgress").orElse(null);
        if (counts != null) {
            for (int i = 0; i < counts.size(); i++) {
                // List entries that are not compounds are skipped, and an entry missing its id is
                // stored under "".
                counts.getCompound(i).ifPresent(c -> q.requirementProgress.put(
                        c.getString("id").orElse(""), c.getInt("count").orElse(0)));
            }
        }
        // Title and lore are read whether or not an objective tag exists.
        tag.getCompound("objective").ifPresent(o -> q.randomObjective = QuestObjective.fromNbt(o));
        q.randomTitle = tag.getString("title").orElse(null);
        q.randomLore = tag.getString("lore").orElse(null);
        q.rewardCoins = tag.getLong("rewardCoins").orElse(0L);
        q.rewardXp = tag.getInt("rewardXp").orElse(0);
        return q;
    }

    /** Parses a UUID string; null when absent or malformed. */
    static UUID uuid(String s) {
        // Null or empty input returns null without attempting a parse.
        if (s == null || s.isEmpty()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
