// Stand-in for Minecraft's BoundingBox: an integer box of blocks, both corners included.
package net.minecraft.world.level.levelgen.structure;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
}
