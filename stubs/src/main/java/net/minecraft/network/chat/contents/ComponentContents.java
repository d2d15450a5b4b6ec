// Stand-in for Minecraft's ComponentContents: what a text component holds before its siblings (literal text or a translation).
package net.minecraft.network.chat.contents;

public interface ComponentContents {
}
