/*
 * Every ten server ticks, for each online player, it goes through the player's active quests. A
 * quest's giver position is updated whenever that giver is a living villager within 128 blocks.
 * For the quest whose book is held, it sends end-rod particles, to that player only, along the
 * line towards the last recorded position. The trail aims at the stored position, so it still
 * points to where the giver was last seen once the giver is out of range or cannot be found.
 */
package com.example.quest;

import com.example.PlayerDataManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Keeps each quest's "last seen" giver position current while the giver is near the player,
 * and, while the player holds a quest book, draws a short particle trail (seen only by them)
 * from the player towards that quest's giver.
 */
public final class QuestBookTrailHandler {

    /**
     * 10 ticks is twice a second at the normal 20 ticks per second.
     */
    static final int INTERVAL_TICKS = 10;
    /** Givers within this distance count as seen. */
    static final double SIGHT_RANGE = 128.0;
    static final int TRAIL_POINTS = 6;
    static final double TRAIL_SPACING = 1.5;

    private QuestBookTrailHandler() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % INTERVAL_TICKS != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                String held = QuestBookFactory.questIdOf(player.getMainHandItem());
                // The off-hand book is used only when the main hand holds no quest book, so the
                // main hand wins when both do.
                if (held == null) held = QuestBookFactory.questIdOf(player.getOffhandItem());
                for (ActiveQuest quest : ActiveQuest.allOf(PlayerDataManager.get(player).questProgress)) {
                    updateLastSeen(player, quest);
                    if (quest.questId.equals(held) && quest.lastKnownGiverPos != null) {
                        drawTrail(player, quest.lastKnownGiverPos);
                    }
                }
            }
        });
    }

    private static void updateLastSeen(ServerPlayer player, ActiveQuest quest) {
        if (quest.giverUuid == null) return;
        // The lookup is made only in the player's current level, so a giver in another dimension
        // is never seen.
        Entity giver = player.level().getEntity(quest.giverUuid);
        // Straight-line distance in three dimensions, so height counts as well.
        if (giver instanceof Villager && giver.isAlive() && giver.distanceTo(player) <= SIGHT_RANGE) {
            quest.lastKnownGiverPos = giver.blockPosition();
        }
    }

    private static void drawTrail(ServerPlayer player, BlockPos target) {
        ServerLevel level = player.level();
        double dx = target.getX() + 0.5 - player.getX();
        // Adding 0.5 on x and z aims at the block's centre. Adding 1.0 on y aims one block above
        // the giver's feet, which matches the trail's starting height above the player.
        double dy = target.getY() + 1.0 - player.getY();
        double dz = target.getZ() + 0.5 - player.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Within 2 blocks of the target no trail is drawn.
        if (dist < 2.0) return;
        // Example: at a distance of 5.0, points sit at 1.5, 3.0 and 4.5, and the loop stops at i =
        // 4 because 6.0 is not below 5. At most six points are drawn, reaching 9 blocks.
        for (int i = 1; i <= TRAIL_POINTS && i * TRAIL_SPACING < dist; i++) {
            double t = i * TRAIL_SPACING / dist;
            // The overload taking the player sends the packet to that player only: one particle,
            // with no spread and no speed.
            level.sendParticles(player, ParticleTypes.END_ROD, false, false,
                    player.getX() + dx * t, player.getY() + 1.0 + dy * t, player.getZ() + dz * t,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
