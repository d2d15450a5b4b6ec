// Stand-in for Minecraft's client: one instance holding window, options, player, level, font and screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Applies the chosen GUI scale option to the window (0 means automatic; kept at the window's scale). */
    public void resizeGui() {
        int scale = options.guiScale().get();
        if (scale > 0) {
            window.setGuiScale(scale);
        }
    }
}
