// Stand-in for Minecraft's ItemDisplayContext: how a displayed item is posed.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GROUND, FIXED
}
