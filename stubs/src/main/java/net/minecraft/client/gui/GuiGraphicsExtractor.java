// Stand-in for Minecraft's GUI drawing surface: a 2D pose stack (real JOML); nothing is drawn, each text and item is recorded at its transformed position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<standin$Text> texts = new ArrayList<>();
    private final List<standin$Item> items = new ArrayList<>();
    private standin$Tooltip tooltip;

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f p = at(x, y);
        texts.add(new standin$Text(Math.round(p.x), Math.round(p.y), text, color));
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f p = at(x, y);
        items.add(new standin$Item(Math.round(p.x), Math.round(p.y), stack));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    private Vector2f at(int x, int y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    /** Stand-in hook for the game's tooltip: kept, and drawn over everything else when the frame ends. */
    public void standin$tooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip = new standin$Tooltip(font, List.copyOf(lines), mouseX, mouseY);
    }

    /** Stand-in hook for the end of the frame: records the tooltip's lines as texts beside the mouse, one under another. */
    public void standin$endFrame() {
        standin$Tooltip shown = tooltip;
        tooltip = null;
        if (shown == null) {
            return;
        }
        pose.identity();
        for (int i = 0; i < shown.lines().size(); i++) {
            text(shown.font(), shown.lines().get(i).getString(), shown.mouseX() + 12,
                    shown.mouseY() - 12 + i * (shown.font().lineHeight + 1), 0xFFFFFFFF, true);
        }
    }

    /** Stand-in hook for the console and tests: the texts recorded, in drawing order. */
    public List<standin$Text> standin$texts() {
        return texts;
    }

    public List<standin$Item> standin$items() {
        return items;
    }

    /** A text at its transformed top-left position, with its ARGB colour. */
    public record standin$Text(int x, int y, String text, int color) {
    }

    /** An item drawn at its transformed top-left position. */
    public record standin$Item(int x, int y, ItemStack stack) {
    }

    private record standin$Tooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
