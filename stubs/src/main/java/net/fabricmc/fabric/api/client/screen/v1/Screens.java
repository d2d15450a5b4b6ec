// Stand-in for Fabric API's Screens: access to a screen's widget list.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    /** The screen's live widget list: widgets added here are drawn and clicked like the screen's own. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.standin$widgets();
    }
}
