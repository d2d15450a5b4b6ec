// Stand-in for Minecraft's EntityRenderState: plain fields a renderer fills each frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public float ageInTicks;
    public int outlineColor;
}
