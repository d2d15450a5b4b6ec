// Stand-in for Minecraft's particle group render state: extracted particles that submit themselves.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, CameraRenderState cameraRenderState);
}
