// Stand-in for Minecraft's MoveControl: walks a mob straight toward where it wants to go.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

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

    /**
     * Heading for the wanted position (set again each tick by the navigation), the mob turns toward it (at most 90
     * degrees a tick) and walks forward at its movement speed times the speed modifier; otherwise it stands.
     */
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.zza = 0.0f;
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.zza = 0.0f;
            return;
        }
        mob.setYRot(rotlerp(mob.getYRot(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f, 90.0f));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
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
