// Stand-in for Minecraft's MoveControl: where a mob wants to go; it moves nothing itself.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
    }

    /** Turns from one angle toward another by at most maxStep degrees. */
    protected float rotlerp(float from, float to, float maxStep) {
        float diff = ((to - from) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return from + Math.max(-maxStep, Math.min(maxStep, diff));
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
