/*
 * Registers the receiver for gift requests. The network callback only captures the player; all
 * work runs on the server thread. It parses the stat name, lets PlayerData.applyGift accept or
 * refuse, re-applies the one changed stat from its XP tier, tells the player, and finally sends a
 * full data sync.
 */
package com.example.network;

import com.example.LevelEventHandler;
import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.StatApplier;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side handler for {@link ApplyGiftPacket}: spends one gift point on the chosen stat
 * (one tier up, no refund), re-applies that stat and syncs the client.
 */
public final class ApplyGiftHandler {

    private ApplyGiftHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(ApplyGiftPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // Player data and attributes are touched, so the work is queued onto the server
            // thread.
            context.server().execute(() -> {
                PlayerData.GiftStat stat = parseStat(payload.statName());
                if (stat == null) return;

                PlayerData data = PlayerDataManager.get(player);
                if (!data.applyGift(stat)) {
                    // On refusal the text is chosen by giftPoints: at zero or below it reports
                    // none left, otherwise it assumes the stat is at its cap.
                    player.sendSystemMessage(Component.literal(data.giftPoints <= 0
                            ? "§cYou have no Gifts to spend."
                            : "§cThis stat already holds " + PlayerData.MAX_GIFTS_PER_STAT + " Gifts."));
                    return;
                }

                // Only the gifted stat is re-applied, at the tier its XP gives.
                switch (stat) {
                    case STRENGTH -> StatApplier.applyStrength(player, LevelEventHandler.getStatTierIndex(data.strengthXp));
                    case AGILITY  -> StatApplier.applyAgility(player, LevelEventHandler.getStatTierIndex(data.agilityXp));
                    case DEFENCE  -> StatApplier.applyDefence(player, LevelEventHandler.getStatTierIndex(data.defenceXp));
                    case MAGIC    -> StatApplier.applyMagic(player, LevelEventHandler.getStatTierIndex(data.magicXp));
                }
                // Title-cases the enum name, e.g. "AGILITY" becomes "Agility".
                player.sendSystemMessage(Component.literal("§6Gift applied to §l" + stat.name().charAt(0)
                        + stat.name().substring(1).toLowerCase(Locale.ROOT) + "§r§6 (" + data.getGifts(stat) + "/"
                        + PlayerData.MAX_GIFTS_PER_STAT + "). " + data.giftPoints + " Gift(s) left."));

                ServerPlayNetworking.send(player,
                    SyncPlayerDataPacket.of(data, player.level().getServer().registryAccess()));
            });
        });
    }

    private static PlayerData.GiftStat parseStat(String name) {
        // valueOf is case-sensitive, so "strength" yields null and the request is dropped.
        try { return PlayerData.GiftStat.valueOf(name); }
        catch (IllegalArgumentException e) { return null; }
    }
}
