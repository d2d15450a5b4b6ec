// Stand-in for Minecraft's LookControl: turns a mob's head and body toward what it is told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private Entity lookAt;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float maxYRotStep, float maxXRotStep) {
        lookAt = entity;
    }

    public void tick() {
        if (lookAt == null) {
            return;
        }
        double dx = lookAt.getX() - mob.getX();
        double dy = lookAt.getEyePosition().y - mob.getEyePosition().y;
        double dz = lookAt.getZ() - mob.getZ();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        if (mob.zza == 0.0f) { // standing, the body turns with the head; walking, it faces the way it goes
            mob.setYRot(yaw);
        }
        mob.setYHeadRot(yaw);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        lookAt = null;
    }
}
