// Stand-in for Minecraft's BlockAndTintGetter: a block getter that tints (biome colours); only passed through here.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
