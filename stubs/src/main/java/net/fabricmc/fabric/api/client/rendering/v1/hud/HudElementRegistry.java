// Stand-in for Fabric API's HudElementRegistry: the mod's HUD elements, ordered around the game's own.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /** In drawing order; the game's own parts (element null) are anchors only and draw nothing here. */
    private static final List<Entry> ELEMENTS = new ArrayList<>(List.of(
            new Entry(VanillaHudElements.HOTBAR, null),
            new Entry(VanillaHudElements.CHAT, null)));

    private HudElementRegistry() {}

    public static synchronized void attachElementBefore(Identifier beforeThis, Identifier identifier, HudElement element) {
        // Only hotbar and chat can serve as anchors here, while Fabric accepts any of the game's
        // HUD parts.
        int anchor = indexOf(beforeThis);
        if (anchor < 0) {
            throw new IllegalArgumentException("No HUD element " + beforeThis + " to attach " + identifier + " before");
        }
        if (indexOf(identifier) >= 0) {
            throw new IllegalArgumentException("HUD element " + identifier + " is already registered");
        }
        ELEMENTS.add(anchor, new Entry(identifier, element));
    }

    /** Stand-in hook for the client's frame: draws the mod's elements in order. */
    public static void standin$render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        List<Entry> snapshot;
        synchronized (HudElementRegistry.class) {
            snapshot = List.copyOf(ELEMENTS);
        }
        for (Entry entry : snapshot) {
            if (entry.element() != null) {
                entry.element().render(graphics, deltaTracker);
            }
        }
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private record Entry(Identifier id, HudElement element) {
    }
}
