/*
 * Calls GuiScaleLock.lock, then shows a new AdventurersGuideScreen as the current screen.
 */
package com.example.client;

import net.minecraft.client.Minecraft;

public final class AdventurersGuideOpener {
    private AdventurersGuideOpener() {}

    public static void open() {
        GuiScaleLock.lock();
        Minecraft.getInstance().gui.setScreen(new AdventurersGuideScreen());
    }
}
