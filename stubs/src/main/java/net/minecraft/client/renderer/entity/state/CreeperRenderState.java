// Stand-in for Minecraft's CreeperRenderState: the render state of a creeper.
package net.minecraft.client.renderer.entity.state;

public class CreeperRenderState extends LivingEntityRenderState {
}
