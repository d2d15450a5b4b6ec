// Stand-in for Minecraft's HumanoidRenderState: the state of humanoid-shaped entities.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
}
