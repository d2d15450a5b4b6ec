// Stand-in for Minecraft's client: one instance holding window, options, font, GUI (with the open screen), sounds, the client level and player; its tick, frame and input are driven by standin.Game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public LocalPlayer player;
    public ClientLevel level;
    /** Made on first use, so a server-only run never starts GLFW. */
    private Window window;
    private final SoundManager soundManager = new SoundManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    /** Where the mouse is, in GUI coordinates: where it last clicked; off the screen at first. */
    private double mouseX = -1;
    private double mouseY = -1;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        if (window == null) {
            window = new Window();
        }
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Runs the task on the client thread: queued, and run at the start of the next client tick or frame. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Applies the chosen GUI scale option to the window (0 means automatic: the window's 2) and re-sizes the open screen. */
    public void resizeGui() {
        int scale = options.guiScale().get() > 0 ? options.guiScale().get() : 2;
        Window w = getWindow();
        if (scale != w.getGuiScale()) {
            w.setGuiScale(scale);
            Screen screen = gui.screen();
            if (screen != null) {
                screen.standin$init(this, w.getGuiScaledWidth(), w.getGuiScaledHeight());
            }
        }
    }

    // ── Stand-in hooks for standin.Game ─────────────────────────────────────

    /** The server player joined: the client level shows its level, the client player mirrors it; fires the client JOIN. */
    public void standin$join(ServerPlayer serverPlayer) {
        getWindow();
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        serverPlayer.inventoryMenu.standin$setRemote(player.inventoryMenu);
        level.standin$tick();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, null, this);
    }

    /** The server respawned the player this client mirrors: a new client player mirrors the new server player, as the respawn packet makes it. */
    public void standin$respawned(ServerPlayer serverPlayer) {
        if (player != null && player.getUUID().equals(serverPlayer.getUUID())) {
            player = new LocalPlayer(level, serverPlayer);
            serverPlayer.inventoryMenu.standin$setRemote(player.inventoryMenu);
        }
    }

    /** The player quits: fires the client DISCONNECT and leaves the world. */
    public void standin$disconnect() {
        if (player == null) {
            return;
        }
        gui.setScreen(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        player = null;
        level = null;
    }

    /** One client tick: queued tasks, the mirror of the server, the game's own keys (sneak toggles; the movement keys set the player's input), the screen's tick, END_CLIENT_TICK, the particles. */
    public void standin$tick() {
        standin$runTasks();
        if (player == null) {
            return;
        }
        standin$pull();
        level.standin$tick();
        while (options.keyInventory.consumeClick()) {
            if (gui.screen() == null) {
                gui.setScreen(new InventoryScreen(player));
            }
        }
        while (options.keyShift.consumeClick()) {
            player.setShiftKeyDown(!player.isShiftKeyDown());
        }
        float slow = player.isShiftKeyDown() ? 0.3f * 0.98f : 0.98f; // the game's input: 0.98 of the held keys, 0.3 of that sneaking
        player.zza = ((options.keyUp.isDown() ? 1 : 0) - (options.keyDown.isDown() ? 1 : 0)) * slow;
        player.xxa = ((options.keyLeft.isDown() ? 1 : 0) - (options.keyRight.isDown() ? 1 : 0)) * slow;
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        LocalPlayer self = player;
        net.minecraft.world.entity.Entity.standin$seenAs = e -> e == self.standin$source() ? self : e;
        try {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        } finally {
            net.minecraft.world.entity.Entity.standin$seenAs = java.util.function.UnaryOperator.identity();
        }
        standin.RenderFrame.tick();
        player.standin$push();
    }

    /** Takes the server's state as the network would bring it: the player's, and its level when it changed level. */
    public void standin$pull() {
        if (player == null) {
            return;
        }
        if (player.standin$source().level() != level.standin$shown()) {
            level = new ClientLevel(player.standin$source().level());
            player.setLevel(level);
        }
        player.standin$pull();
    }

    public void standin$runTasks() {
        List<Runnable> now;
        synchronized (tasks) {
            now = List.copyOf(tasks);
            tasks.clear();
        }
        for (Runnable task : now) {
            task.run();
        }
    }

    /**
     * Presses a key mapping (the mod's, then the game's own), found by its translation key or the part after the
     * last dot: with a screen open the screen gets the key; otherwise one click is queued and the key is down for
     * one client tick (a movement key is held from this press to its next). {@code escape} is the game's Escape, which
     * only the open screen takes. Returns false when there is no such mapping.
     */
    public boolean standin$pressKey(String name) {
        KeyEvent escape = name.equals("escape") ? new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0) : null;
        KeyMapping mapping = null;
        List<KeyMapping> all = new ArrayList<>(KeyMappingHelper.standin$keyMappings());
        all.addAll(List.of(options.standin$keyMappings()));
        for (KeyMapping candidate : all) {
            String key = candidate.getName();
            if (key.equals(name) || key.substring(key.lastIndexOf('.') + 1).equals(name)) {
                mapping = candidate;
                break;
            }
        }
        if (mapping == null && escape == null) {
            return false;
        }
        standin$runTasks();
        standin$pull();
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(mapping == null ? escape : mapping.standin$keyEvent());
            standin$tick();
        } else if (mapping == null) {
            return true; // Escape with no screen open: the game's pause menu, which is not here
        } else if (mapping == options.keyUp || mapping == options.keyDown || mapping == options.keyLeft || mapping == options.keyRight) {
            mapping.setDown(!mapping.isDown()); // a movement key stays held until its next press
            standin$tick();
        } else {
            mapping.setDown(true);
            try {
                standin$tick();
            } finally {
                mapping.setDown(false);
            }
        }
        return true;
    }

    /** One frame of the HUD: the world (entities, particles) first, then the HUD elements; returns what was drawn. */
    public GuiGraphicsExtractor standin$renderHud(DeltaTracker deltaTracker) {
        standin$runTasks();
        standin$pull();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        standin.RenderFrame.render(this, 1.0f);
        HudElementRegistry.standin$render(graphics, deltaTracker);
        graphics.standin$endFrame();
        return graphics;
    }

    /** One frame of the open screen (background, the screen, its after-drawing listeners); null when none is open. */
    public GuiGraphicsExtractor standin$renderScreen() {
        standin$runTasks();
        standin$pull();
        Screen screen = gui.screen();
        if (screen == null) {
            return null;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        int x = (int) mouseX;
        int y = (int) mouseY;
        screen.extractBackground(graphics, x, y, 1.0f);
        screen.extractRenderState(graphics, x, y, 1.0f);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, x, y, 1.0f);
        graphics.standin$endFrame();
        return graphics;
    }

    /** A click (button 0 left, 1 right; modifiers 1 with shift) at a GUI position on the open screen: the button pressed there and released. False when no screen is open. */
    public boolean standin$click(double x, double y, int button, int modifiers) {
        if (!press(x, y, button, modifiers)) {
            return false;
        }
        release(x, y, button);
        return true;
    }

    /** The mouse wheel turned by {@code amount} (up is positive) at a GUI position on the open screen. False when no screen is open. */
    public boolean standin$scroll(double x, double y, double amount) {
        standin$renderScreen();
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen == null) {
            return false;
        }
        screen.mouseScrolled(x, y, 0, amount);
        return true;
    }

    /** The left button pressed at one GUI position, the mouse dragged to another and the button released there. False when no screen is open. */
    public boolean standin$drag(double x, double y, double x2, double y2) {
        if (!press(x, y, 0, 0)) {
            return false;
        }
        mouseX = x2;
        mouseY = y2;
        Screen screen = gui.screen();
        if (screen != null) {
            screen.mouseDragged(new MouseButtonEvent(x2, y2, 0, 0), x2 - x, y2 - y);
        }
        release(x2, y2, 0);
        return true;
    }

    /** The button pressed at a GUI position on the open screen: the screen's Fabric click filters, then the screen. False when no screen is open. */
    private boolean press(double x, double y, int button, int modifiers) {
        standin$renderScreen(); // the game has drawn the screen at least once before the player can click on it
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen == null) {
            return false;
        }
        MouseButtonEvent event = new MouseButtonEvent(x, y, button, modifiers);
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
            screen.mouseClicked(event, false);
        }
        return true;
    }

    /** The button released on the screen open now (the press may have opened or closed one). */
    private void release(double x, double y, int button) {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.mouseReleased(new MouseButtonEvent(x, y, button, 0));
        }
    }

    /**
     * The server opened a menu for the player this client mirrors, as the open packet tells it: the client builds its
     * own menu through the menu type's factory, the screen registered for the type opens on it, and the server menu's
     * contents follow.
     */
    public void standin$menuOpened(ServerPlayer serverPlayer, AbstractContainerMenu menu, Component title) {
        if (player == null || player.standin$source() != serverPlayer) {
            return;
        }
        AbstractContainerMenu copy = menu.getType().create(menu.containerId, player.getInventory());
        player.containerMenu = copy;
        MenuScreens.standin$open(copy, this, title);
        menu.standin$setRemote(copy);
        menu.broadcastChanges();
    }

    /** The server closed the player's menu: the client's copy closes, and its screen. */
    public void standin$menuClosed(ServerPlayer serverPlayer) {
        if (player == null || player.standin$source() != serverPlayer) {
            return;
        }
        AbstractContainerMenu closing = player.containerMenu;
        closing.removed(player);
        player.containerMenu = player.inventoryMenu;
        if (gui.screen() instanceof AbstractContainerScreen<?> screen && screen.standin$menu() == closing) {
            gui.setScreen(null);
        }
    }
}
