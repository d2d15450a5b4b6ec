// Stand-in for Minecraft's AbstractWidget: the base of screen widgets; members are added as the mod's widgets need them.
package net.minecraft.client.gui.components;

public abstract class AbstractWidget {
}
