// Stand-in for Fabric API's ScreenMouseEvents: per-screen mouse click filter; a false answer swallows the click.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {}

    /** The screen's own event; the client fires it before passing a click to the screen. */
    public static synchronized Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class,
                listeners -> (target, event) -> {
                    for (AllowMouseClick listener : listeners) {
                        if (!listener.allowMouseClick(target, event)) {
                            return false;
                        }
                    }
                    return true;
                }));
    }

    /** Stand-in hook for Screen.standin$init: a screen's own events start empty at each (re)initialization, as in Fabric. */
    public static synchronized void standin$reset(Screen screen) {
        ALLOW_MOUSE_CLICK.remove(screen);
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
