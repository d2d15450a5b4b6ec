// Stand-in for Minecraft's ItemUseAnimation: how a player is shown using an item.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK
}
