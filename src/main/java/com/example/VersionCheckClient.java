package com.example;

import com.example.network.VersionCheckPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.chat.Component;

/**
 * Client side of the mod's version check: when the server's mod version (sent on join by
 * {@link VersionCheck}) differs from the client's own, the player is told in chat, with both.
 */
public final class VersionCheckClient {

    private VersionCheckClient() {}

    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(VersionCheckPacket.TYPE, (payload, context) -> {
            String own = VersionCheck.modVersion();
            if (!payload.version().equals(own)) {
                context.player().displayClientMessage(Component.literal("§e[Adventurer] The server runs version "
                        + payload.version() + " of the mod; you have " + own + "."), false);
            }
        });
    }
}
