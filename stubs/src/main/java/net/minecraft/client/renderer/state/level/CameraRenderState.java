// Stand-in for Minecraft's camera render state: a plain holder, empty until the mod reads a field.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
