// Stand-in for Minecraft's WalkAnimationState: how fast the limbs swing; nothing moves them here.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public float speed() {
        return speed;
    }

    public boolean isMoving() {
        return speed > 1.0E-5f;
    }
}
