// Stand-in for Minecraft's ConversionParams: how a mob turns into another (zombie villager and the like); no mob converts here.
package net.minecraft.world.entity;

public record ConversionParams(boolean keepEquipment) {
}
