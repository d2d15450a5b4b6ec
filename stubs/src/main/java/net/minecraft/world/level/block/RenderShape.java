// Stand-in for Minecraft's RenderShape: whether a block is drawn from its model; nothing is drawn here.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
