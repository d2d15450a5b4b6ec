// Stand-in for Minecraft's font: no glyphs; members are added as the mod's calls need them.
package net.minecraft.client.gui;

public class Font {
}
