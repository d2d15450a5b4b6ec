// Stand-in for Minecraft's ContainerInput: the kind of click made in a menu.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /** Pick up or put down the carried stack (button 0 left, 1 right). */
    PICKUP,
    /** Shift-click: move the slot's stack to the other part of the menu. */
    QUICK_MOVE
}
