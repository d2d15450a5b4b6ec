// Stand-in for Minecraft's Structure: a kind of generated structure (data-driven; none generate here).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
