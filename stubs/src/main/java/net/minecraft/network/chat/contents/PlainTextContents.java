// Stand-in for Minecraft's PlainTextContents: the contents of a literal text.
package net.minecraft.network.chat.contents;

public record PlainTextContents(String text) implements ComponentContents {
}
