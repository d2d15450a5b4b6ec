// Stand-in for Minecraft's Style: colour and bold/italic flags of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic);
    }

    public Style withColor(ChatFormatting format) {
        return new Style(format.getColor(), bold, italic);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            // Non-colour formats other than bold and italic change nothing here, whereas in
            // Minecraft RESET empties the style and the others set their flags.
            default -> format.getColor() == null ? this : withColor(format);
        };
    }
}
