// Stand-in for Minecraft's font: no glyphs; every character is 6 pixels wide (formatting codes take none) and a line is 9 high.
package net.minecraft.client.gui;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    /** Width in GUI pixels; a § and the code after it are not drawn and take no width. */
    public int width(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                chars++;
            }
        }
        return chars * CHAR_WIDTH;
    }
}
