package com.example.client;

import com.example.network.OpenCodexPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Indirects Adventurer Codex opening through the server.
 */
public final class AdventurerCodexOpener {

    private AdventurerCodexOpener() {}

    /** Asks the server to open the codex. */
    public static void requestOpen() {
        // Only sends the request packet. Nothing opens here; open() is the client-side step that
        // shows the screen.
        ClientPlayNetworking.send(new OpenCodexPacket());
    }

    /** Opens the codex client-side. */
    public static void open() {
        // The GUI scale is locked before the screen is created and set.
        GuiScaleLock.lock();
        Minecraft.getInstance().gui.setScreen(new AdventurerCodexScreen());
    }
}
