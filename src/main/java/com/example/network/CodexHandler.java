package com.example.network;

import com.example.ModItems;
import com.example.PlayerDataManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Opens the Adventurer Codex through the server: the codex (Info GUI) is unlocked by carrying an
 * Amaranth Paper (guide: "will unlock the Info GUI with the key"). On success the client gets fresh
 * data and then {@link CodexUnlockedPacket}, which opens the screen.
 */
public final class CodexHandler {
    private CodexHandler() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(OpenCodexPacket.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            context.server().execute(() -> {
                if (!hasAmaranthPaper(player)) {
                    player.sendSystemMessage(Component.literal(
                            "§dCraft an Amaranth Paper (1 Magic Crystal + 1 Paper) to unlock the Adventurer Codex."), true);
                    return;
                }
                ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(PlayerDataManager.get(player),
                        player.level().getServer().registryAccess()));
                ServerPlayNetworking.send(player, new CodexUnlockedPacket());
            });
        });
    }

    private static boolean hasAmaranthPaper(ServerPlayer player) {
        var inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.AMARANTH_PAPER)) return true;
        }
        return false;
    }
}
