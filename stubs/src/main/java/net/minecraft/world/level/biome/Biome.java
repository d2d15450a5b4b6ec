// Stand-in for Minecraft's Biome: a biome, known by its registry key; no climate or colours.
package net.minecraft.world.level.biome;

public final class Biome {
}
