// Stand-in for Minecraft's ItemOwner: what holds an item being displayed; the mod only passes it on.
package net.minecraft.world.entity;

public interface ItemOwner {
}
