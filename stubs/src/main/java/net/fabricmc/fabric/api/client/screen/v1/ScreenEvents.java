// Stand-in for Fabric API's ScreenEvents: after a screen was initialized (opened or resized), and each screen's own after-drawing event.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, scaledWidth, scaledHeight) -> {
                for (AfterInit listener : listeners) {
                    listener.afterInit(client, screen, scaledWidth, scaledHeight);
                }
            });

    private static final Map<Screen, Event<AfterExtract>> AFTER_EXTRACT = new WeakHashMap<>();

    private ScreenEvents() {}

    /** The screen's own event, fired after the screen has drawn itself in a frame. */
    public static synchronized Event<AfterExtract> afterExtract(Screen screen) {
        return AFTER_EXTRACT.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterExtract.class,
                listeners -> (target, graphics, mouseX, mouseY, tickDelta) -> {
                    for (AfterExtract listener : listeners) {
                        listener.afterExtract(target, graphics, mouseX, mouseY, tickDelta);
                    }
                }));
    }

    /** Stand-in hook for Screen.standin$init: a screen's own events start empty at each (re)initialization, as in Fabric. */
    public static synchronized void standin$reset(Screen screen) {
        AFTER_EXTRACT.remove(screen);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}
