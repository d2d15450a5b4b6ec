// Stand-in for Minecraft's Tooltip: the text a widget shows while the mouse is over it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Stand-in hook for the widget's frame: the tooltip text. */
    public Component standin$message() {
        return message;
    }
}
