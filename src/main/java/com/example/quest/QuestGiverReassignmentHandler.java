/*
 * Drives the server side of quest givers. Every 100 ticks it first tries to replace dead givers in
 * every level, then, for each online player, scans nearby villagers to appoint story givers and
 * restore markers and moves that player's quests to any replacement giver. Right-clicking a
 * villager goes to onInteract, which handles the player's active quest from that villager, starts
 * the next story stage or rolls a random quest. Giver state lives in VillageQuestGiverState and
 * RandomQuestGiverTracker, and the tracker is loaded for the level before each use.
 */
package com.example.quest;

import com.example.PlayerData;
import com.example.PlayerDataManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/**
 * The quest givers' side of quests:
 * <ul>
 *   <li>every 5 s, near each player: the first adult nitwit found in a village becomes that
 *       village's story giver, and known story givers get their marker back;</li>
 *   <li>a dead giver's quests pass to the nearest free villager around where it died (nitwits
 *       first); with none found in time it counts as lost;</li>
 *   <li>right-clicking a giver offers its quest, reminds of an unfinished one, or turns in a
 *       finished one (reward, then the next story stage from the same giver).</li>
 * </ul>
 */
public final class QuestGiverReassignmentHandler {

    /**
     * 100 ticks is 5 seconds at 20 ticks per second.
     */
    static final int SCAN_INTERVAL_TICKS = 100;
    /**
     * The player's bounding box grows by this much in every direction, so the search area is a
     * box, not a sphere.
     */
    static final double SCAN_RADIUS = 64.0;
    static final double REPLACEMENT_RADIUS = 48.0;
    /** A dead giver with no replacement after this long counts as lost (random quests). */
    static final long LOST_AFTER_TICKS = 6000;

    private QuestGiverReassignmentHandler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Dead givers are replaced before the player loop runs, so followReplacements can move
            // quests to a replacement made in the same pass.
            if (server.getTickCount() % SCAN_INTERVAL_TICKS != 0) return;
            for (ServerLevel level : server.getAllLevels()) {
                reassignDeadGivers(level);
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                scanVillagers(player);
                followReplacements(player);
            }
        });

        // Only main-hand calls are answered, so a single click never runs the logic twice.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The client sends an "interact at" and a plain "interact" per click: answer the plain one.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND || hitResult != null) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp) || !(entity instanceof Villager villager)
                    || !(world instanceof ServerLevel level)) return InteractionResult.PASS;
            // SUCCESS from onInteract ends the interaction there. PASS lets the villager's normal
            // interaction go ahead.
            return onInteract(sp, level, villager);
        });
    }

    static boolean isNitwit(Villager villager) {
        // Compares the profession holder against the nitwit key.
        return villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    // ---- natural story givers and markers ----

    private static void scanVillagers(ServerPlayer player) {
        ServerLevel level = player.level();
        RandomQuestGiverTracker.load(level);
        VillageQuestGiverState state = VillageQuestGiverState.get(level);
        for (Villager villager : level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(SCAN_RADIUS),
                Villager::isAlive)) {
            // Markers are reconciled for every living villager in range, not only for nitwits.
            QuestGiverMarkerManager.reconcileGiverMarker(level, villager);
            UUID id = villager.getUUID();
            // Skips villagers that are not nitwits, babies, and villagers that are already givers
            // of either kind.
            if (!isNitwit(villager) || villager.isBaby() || state.findVillageOriginByGiver(id) != null
                    || RandomQuestGiverTracker.isRegistered(id)) continue;
            // Valid only when the villager stands inside a piece of a village structure.
            StructureStart village = level.structureManager().getStructureWithPieceAt(villager.blockPosition(), StructureTags.VILLAGE);
            if (!village.isValid()) continue;
            // A village is identified by the world position of its start chunk, which all of its
            // villagers share.
            BlockPos origin = village.getChunkPos().getWorldPosition();
            // The first nitwit found keeps the post, so each village has at most one story giver.
            if (state.hasGiver(origin)) continue;
            state.setGiver(origin, id);
            QuestGiverMarkerManager.spawnMarker(villager, QuestType.STORY);
        }
    }

    // ---- reassignment ----

    private static void reassignDeadGivers(ServerLevel level) {
        VillageQuestGiverState state = VillageQuestGiverState.get(level);
        // With no dead givers the pass returns early and never loads the tracker.
        if (state.deadGivers().isEmpty()) return;
        RandomQuestGiverTracker.load(level);
        long now = level.getGameTime();
        // Iterates a copy, so the loop does not depend on whether replace or markLost change the
        // live map.
        for (Map.Entry<UUID, VillageQuestGiverState.DeadGiver> e : new ArrayList<>(state.deadGivers().entrySet())) {
            UUID dead = e.getKey();
            VillageQuestGiverState.DeadGiver d = e.getValue();
            Villager replacement = findReplacement(level, d.pos(), state);
            if (replacement == null) {
                // Example: a giver that died at tick 1000 and has no replacement by tick 7100 is
                // 6100 ticks dead, which exceeds 6000, so it is marked lost once. Its random-giver
                // registration ends with a cooldown.
                if (now - d.diedAt() > LOST_AFTER_TICKS && !state.isPermanentlyLost(dead)) {
                    state.markLost(dead);
                    if (RandomQuestGiverTracker.isRegistered(dead)) RandomQuestGiverTracker.unregisterAndCooldown(dead, now);
                }
                continue;
            }
            state.replace(dead, replacement.getUUID());
            // A random giver's registration moves to the replacement, while the dead giver's
            // registration ends with a cooldown.
            if (RandomQuestGiverTracker.isRegistered(dead)) {
                RandomQuestGiverTracker.unregisterAndCooldown(dead, now);
                RandomQuestGiverTracker.register(replacement, now);
            }
            // A recorded village origin means the dead villager was a story giver, so the
            // replacement gets a story marker.
            QuestGiverMarkerManager.spawnMarker(replacement, d.villageOrigin() != null ? QuestType.STORY : QuestType.RANDOM);
        }
    }

    /** The nearest adult villager around {@code pos} that is no giver yet, nitwits first; null if none. */
    private static Villager findReplacement(ServerLevel level, BlockPos pos, VillageQuestGiverState state) {
        Villager best = null;
        double bestScore = Double.MAX_VALUE;
        for (Villager v : level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(REPLACEMENT_RADIUS),
                v -> v.isAlive() && !v.isBaby())) {
            UUID id = v.getUUID();
            if (state.findVillageOriginByGiver(id) != null || RandomQuestGiverTracker.isRegistered(id)) continue;
            // Non-nitwits get a penalty of 1e6. Within the 48-block box the squared distance stays
            // below about 7100, so a nitwit 40 blocks away (1600) beats any other villager 5
            // blocks away (25 + 1e6).
            double score = v.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) + (isNitwit(v) ? 0 : 1e6);
            // The comparison is strict, so on a tie the villager found first is kept.
            if (score < bestScore) {
                bestScore = score;
                best = v;
            }
        }
        return best;
    }

    /** Points the player's quests of replaced givers at the villagers that took over. */
    private static void followReplacements(ServerPlayer player) {
        VillageQuestGiverState state = VillageQuestGiverState.get(player.level());
        QuestProgress progress = PlayerDataManager.get(player).questProgress;
        for (ActiveQuest quest : ActiveQuest.allOf(progress)) {
            if (quest.giverUuid == null) continue;
            UUID current = state.currentGiver(quest.giverUuid);
            // Skipped when currentGiver returns the same id, meaning no replacement has taken
            // over.
            if (current.equals(quest.giverUuid)) continue;
            player.sendSystemMessage(Component.literal("§e\"" + quest.resolveTitle()
                    + "\" has a new giver: someone near the old one took over the request."));
            progress.reassignGiver(quest.giverUuid, current);
            // Refreshes the new giver's marker for this player.
            QuestGiverMarkerManager.refreshVisibility(player, current);
        }
    }

    // ---- offer and turn-in ----

    private static InteractionResult onInteract(ServerPlayer player, ServerLevel level, Villager villager) {
        UUID giver = villager.getUUID();
        PlayerData data = PlayerDataManager.get(player);
        QuestProgress progress = data.questProgress;
        RandomQuestGiverTracker.load(level);
        BlockPos origin = VillageQuestGiverState.get(level).findVillageOriginByGiver(giver);

        // The story quest is matched first. Otherwise the random quest stored for this giver is
        // used, if any.
        ActiveQuest active = progress.storyQuest != null && giver.equals(progress.storyQuest.giverUuid)
                ? progress.storyQuest : progress.getRandomQuest(giver);
        if (active != null) {
            // Talking to the giver refreshes the position that the book trail aims at.
            active.lastKnownGiverPos = villager.blockPosition();
            // Synced before the satisfaction check, so items already in the inventory count
            // towards it.
            QuestInventorySyncScheduler.sync(player, active);
            if (!active.isObjectiveSatisfied()) {
                QuestFeedback.reminder(player, active);
                // A new book is handed out only when the player carries none for this quest.
                if (!QuestBookFactory.playerHasBookFor(player, active.questId)) QuestBookFactory.giveTo(player, active);
                return InteractionResult.SUCCESS;
            }
            turnIn(player, level, data, active, villager, origin);
        } else if (origin != null && progress.storyQuest == null && !progress.storyComplete()) {
            // Only the village's story giver starts a story stage, and only when no story quest is
            // active and the story is not complete.
            progress.beginNextStoryStage(giver, origin);
            // When no stage was created, PASS lets the normal villager interaction go ahead.
            if (progress.storyQuest == null) return InteractionResult.PASS;
            accept(player, progress.storyQuest, villager);
        } else if (RandomQuestGiverTracker.isRegistered(giver)) {
            ActiveQuest offered = RandomGiverScheduler.rollQuest(player, data, giver);
            // The rolled quest is stored under this giver before it is announced.
            progress.addRandomQuest(offered);
            accept(player, offered, villager);
        } else {
            return InteractionResult.PASS;
        }
        // Shared tail for the three branches that changed quest state.
        QuestGiverMarkerManager.refreshVisibility(player, giver);
        QuestGiverStatusSync.sendTo(player);
        return InteractionResult.SUCCESS;
    }

    private static void accept(ServerPlayer player, ActiveQuest quest, Villager giver) {
        quest.lastKnownGiverPos = giver.blockPosition();
        QuestBookFactory.giveTo(player, quest);
        QuestFeedback.accepted(player, quest);
        QuestInventorySyncScheduler.sync(player, quest); // items already carried count at once
    }

    private static void turnIn(ServerPlayer player, ServerLevel level, PlayerData data, ActiveQuest quest,
                               Villager villager, BlockPos origin) {
        QuestProgress progress = data.questProgress;
        UUID giver = villager.getUUID();
        // Books are removed before items are taken and the reward is granted.
        QuestBookFactory.removeAllCopies(player, quest.questId);
        // Only retrieval quests consume items. Kill and attack quests leave the inventory alone.
        if (quest.resolveObjectiveType() == QuestObjective.Type.RETRIEVE_ITEM) {
            for (QuestObjective.Requirement req : quest.resolveRequirements()) {
                // Each requirement removes exactly its amount, so surplus items stay with the
                // player.
                QuestInventorySyncScheduler.removeItems(player, req.targetId(), req.amount());
            }
        }
        quest.resolveReward().grant(player, data);
        QuestFeedback.turnedIn(player, quest);

        if (quest.isStory) {
            progress.completeStoryQuest();
            // The next stage comes from the same villager. The origin falls back to the stored
            // story village origin when this villager has none recorded.
            progress.beginNextStoryStage(giver, origin != null ? origin : progress.storyVillageOrigin);
            if (progress.storyQuest != null) {
                accept(player, progress.storyQuest, villager);
            } else if (progress.storyComplete()) {
                player.sendSystemMessage(Component.literal("§6§lYou have completed the whole storyline!"));
            }
            return;
        }
        // The random quest is removed under this giver's id before the counters are updated.
        progress.removeRandomQuest(giver);
        progress.completedRandomQuestCount++;
        if (quest.isPurple) progress.markPurpleCompleted(quest.purpleTemplateId);
        // When recordTurnedIn returns true, the giver retires: its registration ends with a
        // cooldown and its marker is removed.
        if (RandomQuestGiverTracker.recordTurnedIn(giver)) {
            RandomQuestGiverTracker.unregisterAndCooldown(giver, level.getGameTime());
            QuestGiverMarkerManager.removeMarker(level, giver);
        }
    }
}
