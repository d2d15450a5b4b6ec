// Stand-in for Minecraft's MutableComponent: text with siblings appended and a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.ComponentContents;
import net.minecraft.network.chat.contents.PlainTextContents;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final StringBuilder text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this(new PlainTextContents(text), text);
    }

    MutableComponent(ComponentContents contents, String text) {
        this.contents = contents;
        this.text = new StringBuilder(text);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    public MutableComponent append(String more) {
        text.append(more);
        return this;
    }

    /**
     * Only the sibling's text is kept and its style dropped, whereas Minecraft keeps it as a
     * sibling with its own style.
     */
    public MutableComponent append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        // Replaces the whole style; Minecraft merges the new style over the current one.
        style = newStyle;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && getString().equals(other.getString()) && style.equals(other.style);
    }

    @Override
    public int hashCode() {
        return getString().hashCode() * 31 + style.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
