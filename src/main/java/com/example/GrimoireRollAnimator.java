/*
 * Runs once per server tick for each online player. detect compares the grimoire counter and
 * unlocked skills against the last snapshot in seen, and queues a Roll for a newly unlocked skill
 * when the counter rose by exactly one. animate then plays any queued Roll. Both maps are keyed by
 * player UUID and pruned of offline players every 200 ticks.
 */
package com.example;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Roll animation of a used Grimoire: when a player's {@link PlayerData#grimoiresUsed} goes up and a
 * Skill/Spell was learned by it, the action bar spins through that tier's Skills/Spells for 1.5 s and
 * then stops on the learned one, with a click per step and a chime at the end.
 */
public final class GrimoireRollAnimator {

    /**
     * One step every 3 ticks over 30 ticks gives ten flashes, at ages 0, 3, ..., 27, before the
     * result is shown at age 30.
     */
    private static final int ROLL_TICKS = 30;
    private static final int STEP_TICKS = 3;
    private static final Random RANDOM = new Random();

    private record Seen(int used, Set<Skill> unlocked) {}
    private record Roll(Skill result, int startTick) {}

    private static final Map<UUID, Seen> seen = new HashMap<>();
    private static final Map<UUID, Roll> rolls = new HashMap<>();

    private GrimoireRollAnimator() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int now = server.getTickCount();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                detect(player, PlayerDataManager.get(player), now);
                animate(player, now);
            }
            if (now % 200 == 0) {
                seen.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
                rolls.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
            }
        });
    }

    private static void detect(ServerPlayer player, PlayerData data, int now) {
        UUID id = player.getUUID();
        Seen before = seen.get(id);
        // A first sight of the player, or a jump of more than one, is not treated as a read and
        // only refreshes the snapshot.
        boolean used = before != null && data.grimoiresUsed == before.used + 1;
        // Without a read, the snapshot is rebuilt only once every 20 ticks. This keeps the
        // per-tick cost low while still folding in skills gained some other way.
        if (before != null && !used && now % 20 != 0) return;
        Set<Skill> unlocked = EnumSet.noneOf(Skill.class);
        for (int tier = 1; tier <= 5; tier++) unlocked.addAll(data.getUnlockedForTier(tier));
        seen.put(id, new Seen(data.grimoiresUsed, unlocked));
        if (!used) return;
        // EnumSet iterates in declaration order and each put replaces the queued Roll. So if
        // several skills appeared, the last-declared one is shown.
        for (Skill s : unlocked) {
            if (!before.unlocked.contains(s)) rolls.put(id, new Roll(s, now));
        }
    }

    private static void animate(ServerPlayer player, int now) {
        Roll roll = rolls.get(player.getUUID());
        if (roll == null) return;
        int age = now - roll.startTick;
        if (age >= ROLL_TICKS) {
            rolls.remove(player.getUUID());
            Skill s = roll.result;
            player.sendSystemMessage(Component.literal(s.rarity.colorCode + "§l✦ " + s.displayName + " ✦ §r"
                    + s.rarity.colorCode + s.rarity.displayName), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f, 1.4f);
            return;
        }
        if (age % STEP_TICKS != 0) return;
        List<Skill> pool = new ArrayList<>();
        for (Skill s : Skill.values()) if (s.grimTier == roll.result.grimTier) pool.add(s);
        // Each step shows a random skill of the result's grimoire tier, and repeats are possible.
        // The click's pitch climbs from 0.8 at age 0 to 1.7 at age 27.
        Skill shown = pool.get(RANDOM.nextInt(pool.size()));
        player.sendSystemMessage(Component.literal("§7» " + shown.rarity.colorCode + shown.displayName + " §7«"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS,
                0.3f, 0.8f + age / (float) ROLL_TICKS);
    }
}
