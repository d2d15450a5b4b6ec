// Stand-in for Minecraft's Screen: a titled screen with its widgets; members are added as the mod's screens need them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Stand-in hook for Fabric's Screens.getWidgets: the screen's live widget list. */
    public List<AbstractWidget> standin$widgets() {
        return widgets;
    }
}
