package com.example;

import com.example.network.VersionCheckPacket;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Server side of the mod's version check: on join, the server sends its own mod version
 * (from fabric.mod.json) to the player's client, which compares it with its own.
 */
public final class VersionCheck {

    private VersionCheck() {}

    public static void registerServer() {
        PayloadTypeRegistry.clientboundPlay().register(VersionCheckPacket.TYPE, VersionCheckPacket.STREAM_CODEC);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.getPlayer(), new VersionCheckPacket(modVersion())));
    }

    /** This mod's version as fabric.mod.json gives it. */
    static String modVersion() {
        return FabricLoader.getInstance().getModContainer(ExampleMod.MOD_ID).orElseThrow()
                .getMetadata().getVersion().getFriendlyString();
    }
}
