// Stand-in for Minecraft's AbstractWidget: a box on a screen with a message and a tooltip; drawn and clicked by its screen.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    protected boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Stand-in hook for the screen's frame: the message centred in the box; the tooltip when the mouse is over it. */
    public void standin$render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        graphics.fill(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        String text = message.getString();
        graphics.text(mc.font, text, x + (width - mc.font.width(text)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            graphics.standin$tooltip(mc.font, List.of(tooltip.standin$message()), mouseX, mouseY);
        }
    }

    /** Stand-in hook for the screen's click: a left click inside an active widget presses it. */
    public boolean standin$mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        setFocused(true);
        onClick(event, doubleClick);
        return true;
    }

    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }
}
