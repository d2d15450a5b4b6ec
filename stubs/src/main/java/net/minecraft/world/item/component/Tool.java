// Stand-in for Minecraft's Tool component: marks an item that mines; mining speeds are not modelled.
package net.minecraft.world.item.component;

public record Tool() {
}
