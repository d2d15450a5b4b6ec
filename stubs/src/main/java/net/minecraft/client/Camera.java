// Stand-in for Minecraft's camera: a position only.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 position() {
        return position;
    }

    /** Stand-in hook for the frame: puts the camera at the viewer's eyes. */
    public void standin$setPosition(Vec3 position) {
        this.position = position;
    }
}
