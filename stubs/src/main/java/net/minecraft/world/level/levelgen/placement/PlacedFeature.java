// Stand-in for Minecraft's PlacedFeature: a configured feature with its placement (data-driven; none are loaded here).
package net.minecraft.world.level.levelgen.placement;

public final class PlacedFeature {
}
