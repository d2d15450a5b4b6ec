// Stand-in for Minecraft's in-game GUI: holds the open screen; opening one sizes it to the GUI-scaled window.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The effect's icon sprite, {@code <namespace>:mob_effect/<path>}; {@code minecraft:missingno} for an unregistered effect. */
    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        if (effect instanceof Holder.Reference<MobEffect> reference) {
            Identifier id = reference.key().identifier();
            return Identifier.fromNamespaceAndPath(id.getNamespace(), "mob_effect/" + id.getPath());
        }
        return Identifier.withDefaultNamespace("missingno");
    }

    public Screen screen() {
        return screen;
    }

    /** Removes the open screen (if any) and opens the given one (null: back to the game). */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null) {
            old.removed();
        }
        if (screen != null) {
            Window window = minecraft.getWindow();
            screen.standin$init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
