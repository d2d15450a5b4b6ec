package com.example.network;

import com.example.LevelEventHandler;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.StatApplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side handler for {@link LimiterPacket}.
 *
 * <p>On receipt:
 * <ol>
 *   <li>Resolves the stat name to a {@link PlayerData.LimiterStat}.</li>
 *   <li>Stores the requested percentage for that stat.</li>
 *   <li>Re-applies the attribute modifier for that stat immediately.</li>
 *   <li>Sends a {@link SyncPlayerDataPacket} so the client GUI stays in sync.</li>
 * </ol>
 */
public final class LimiterHandler {

    private LimiterHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(LimiterPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                // Unknown stat names are dropped with no reply: nothing is stored and no sync
                // packet is sent.
                PlayerData.LimiterStat stat = parseStat(payload.statName());
                if (stat == null) return;

                PlayerData data = PlayerDataManager.get(player);
                // Must run before the switch, since the apply calls below get only a tier index
                // and the new percentage has to be in data already.
                data.setLimiterPct(stat, payload.pct());

                // Apply immediately so the change is reflected right away.
                switch (stat) {
                    case STRENGTH ->
                        StatApplier.applyStrength(player, LevelEventHandler.getStatTierIndex(data.strengthXp));
                    case AGILITY  ->
                        StatApplier.applyAgility(player, LevelEventHandler.getStatTierIndex(data.agilityXp));
                    case DEFENCE  ->
                        StatApplier.applyDefence(player, LevelEventHandler.getStatTierIndex(data.defenceXp));
                    // Other limiters are only stored; no attribute is modified.
                    default -> {}
                }

                // Sent for every recognised stat, including those handled by the default branch.
                ServerPlayNetworking.send(player,
                    SyncPlayerDataPacket.of(data, player.level().getServer().registryAccess()));
            });
        });
    }

    private static PlayerData.LimiterStat parseStat(String name) {
        // valueOf needs the exact, case-sensitive constant name; any other string gives null.
        try { return PlayerData.LimiterStat.valueOf(name); }
        catch (IllegalArgumentException e) { return null; }
    }
}
