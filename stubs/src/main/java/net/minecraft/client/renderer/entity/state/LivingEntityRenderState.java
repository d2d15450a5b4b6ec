// Stand-in for Minecraft's LivingEntityRenderState: plain fields a renderer fills each frame (head yaw relative to the body, pitch, in degrees).
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float yRot;
    public float xRot;
}
