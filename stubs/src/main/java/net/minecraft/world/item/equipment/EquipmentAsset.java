// Stand-in for Minecraft's EquipmentAsset: the key type of an armor's look; nothing is drawn.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
