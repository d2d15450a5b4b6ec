/*
 * Works in two parts. A handler on the end of each server tick acts only on every 1200th tick. For
 * each online player it scans live adult villagers within 64 blocks. Registered givers past their
 * lifetime, with no quest held from them by an online player, are retired with a cooldown and lose
 * their marker. Any other registered giver in range blocks a new pick; otherwise one eligible
 * villager is chosen at random, registered in RandomQuestGiverTracker and given a RANDOM marker.
 * rollQuest separately builds the quest such a giver offers, scaled by the player's level.
 */
package com.example.quest;

import com.example.PlayerData;
import com.example.PlayerDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Every minute, near each player with no random giver around, makes one nearby nitwit a random
 * quest giver (yellow marker); a giver nobody took a quest from retires after a few days.
 * Also rolls the quest a random giver offers: a random request, or at every
 * {@link QuestProgress#PURPLE_MILESTONE_INTERVAL}th one a purple quest.
 */
public final class RandomGiverScheduler {

    /**
     * At 20 ticks per second this is one pass a minute, checked as server tick count modulo 1200.
     */
    static final int INTERVAL_TICKS = 1200;
    static final double SEARCH_RADIUS = 64.0;
    /**
     * 24000 ticks per in-game day times 3, so 72000 ticks; compared against game time minus the
     * registration time.
     */
    static final long GIVER_LIFETIME_TICKS = 24000L * 3;

    /** One kind of random request; amounts and rewards grow with the player's level. */
    private record RandomQuest(String title, String lore, QuestObjective.Type type, String targetId, int amount) {}

    /**
     * Base amounts only: rollQuest scales them by level, and it turns any entry that is not
     * KILL_MOB into a retrieve-item objective.
     */
    private static final List<RandomQuest> POOL = List.of(
            new RandomQuest("Bread for the Road", "I'm leaving town for a while. Or I might. Either way I need bread.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:wheat", 16),
            new RandomQuest("Tangled Up", "I promised someone a fishing rod. I did not promise to make it myself.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:string", 8),
            new RandomQuest("Bones for the Garden", "The farmers say bones help crops grow. I say they owe me.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:bone", 8),
            new RandomQuest("A Warm Fire", "The nights are cold and nobody shares their furnace with me.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:coal", 12),
            new RandomQuest("Fresh Leather", "My boots have holes. Don't look at them.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:leather", 5),
            new RandomQuest("Iron for the Smith", "The smith won't sell to me. He might buy from me, though.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:iron_ingot", 4),
            new RandomQuest("Egg Hunt", "Someone keeps stealing the eggs. Bring me some before they do.",
                    QuestObjective.Type.RETRIEVE_ITEM, "minecraft:egg", 6),
            new RandomQuest("Zombie Trouble", "They moan under my window all night. Make them stop.",
                    QuestObjective.Type.KILL_MOB, "minecraft:zombie", 5),
            new RandomQuest("Rattling Bones", "Something out there keeps shooting at the chickens.",
                    QuestObjective.Type.KILL_MOB, "minecraft:skeleton", 5),
            new RandomQuest("Eight-Legged Pests", "Spiders. On the roof. Every night.",
                    QuestObjective.Type.KILL_MOB, "minecraft:spider", 4),
            new RandomQuest("Hissing in the Dark", "The last one took half the church with it.",
                    QuestObjective.Type.KILL_MOB, "minecraft:creeper", 3));

    private RandomGiverScheduler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % INTERVAL_TICKS != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                pickNear(player);
            }
        });
    }

    private static void pickNear(ServerPlayer player) {
        ServerLevel level = player.level();
        // Must run before the tracker lookups below, which report "not registered" and "no
        // cooldown" while nothing is loaded.
        RandomQuestGiverTracker.load(level);
        long now = level.getGameTime();
        VillageQuestGiverState state = VillageQuestGiverState.get(level);
        List<Villager> candidates = new ArrayList<>();
        boolean hasGiver = false;
        // The box is grown by 64 blocks on every side, so the search area is a cube, not a sphere.
        for (Villager v : level.getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(SEARCH_RADIUS),
                v -> v.isAlive() && !v.isBaby())) {
            UUID id = v.getUUID();
            long since = RandomQuestGiverTracker.registeredAt(id);
            // registeredAt returns -1 for villagers that are not random givers, so this branch
            // covers only registered ones.
            if (since >= 0) {
                // Retirement needs the lifetime strictly exceeded: registered at 1000, the giver
                // is first eligible at game time 73001, since 72001 > 72000.
                if (now - since > GIVER_LIFETIME_TICKS && !anyoneHoldsQuestFrom(level, id)) {
                    RandomQuestGiverTracker.unregisterAndCooldown(id, now);
                    QuestGiverMarkerManager.removeMarker(level, id);
                } else {
                    // A giver still within its lifetime, or one whose quest someone holds, keeps
                    // this player's area from getting a second giver.
                    hasGiver = true;
                }
            } else if (QuestGiverReassignmentHandler.isNitwit(v) && state.findVillageOriginByGiver(id) == null
                    && !RandomQuestGiverTracker.isOnCooldown(id, now)) {
                candidates.add(v);
            }
        }
        if (hasGiver || candidates.isEmpty()) return;
        // Uniform choice among the candidates, using the level's random source.
        Villager pick = candidates.get(level.getRandom().nextInt(candidates.size()));
        RandomQuestGiverTracker.register(pick, now);
        QuestGiverMarkerManager.spawnMarker(pick, QuestType.RANDOM);
    }

    /**
     * Only players online now are checked, through their PlayerDataManager data.
     */
    private static boolean anyoneHoldsQuestFrom(ServerLevel level, UUID giver) {
        for (ServerPlayer p : level.getServer().getPlayerList().getPlayers()) {
            if (PlayerDataManager.get(p).questProgress.randomQuests.containsKey(giver)) return true;
        }
        return false;
    }

    /** The quest the random giver offers this player now. */
    static ActiveQuest rollQuest(ServerPlayer player, PlayerData data, UUID giver) {
        QuestProgress progress = data.questProgress;
        RandomSource random = player.level().getRandom();
        int count = progress.completedRandomQuestCount;
        // A purple quest is tried only at a nonzero multiple of the milestone interval, and only
        // if none of the player's current random quests is already purple.
        if (count > 0 && count % QuestProgress.PURPLE_MILESTONE_INTERVAL == 0
                && progress.randomQuests.values().stream().noneMatch(q -> q.isPurple)) {
            PurpleQuestTemplate template = PurpleQuestRegistry.pickFor(data.level, progress, random);
            // When PurpleQuestRegistry finds no template, the code falls through to an ordinary
            // pool quest.
            if (template != null) return ActiveQuest.forPurple(template, giver);
        }
        RandomQuest q = POOL.get(random.nextInt(POOL.size()));
        // Integer arithmetic, multiplication before division: wheat at 16 with player level 3
        // gives 16 + 48 / 4 = 28, and at level 0 the base amount stays.
        int amount = q.amount() + q.amount() * data.level / 4;
        QuestObjective objective = q.type() == QuestObjective.Type.KILL_MOB
                ? QuestObjective.killMob(q.targetId(), amount) : QuestObjective.retrieveItem(q.targetId(), amount);
        // Both further values grow linearly with level: at level 3 they are 30 + 30 = 60 and 150 +
        // 150 = 300.
        return ActiveQuest.forRandom(giver, q.title(), q.lore(), objective, 30L + 10L * data.level, 150 + 50 * data.level);
    }
}
