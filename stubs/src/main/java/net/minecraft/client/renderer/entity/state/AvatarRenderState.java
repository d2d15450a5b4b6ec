// Stand-in for Minecraft's AvatarRenderState: the render state of a player, with its entity id.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
}
