/*
 * Puts the denizen's trust flag in front of vanilla player avoidance, checked both before the goal
 * starts and while it runs.
 */
package com.example.mobs;

import com.example.entity.DenizenEntity;

import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Flees players within 3 blocks unless this denizen is trusted.
 * Trusted denizens skip this goal entirely.
 */
public class DenizenFleeFromPlayerGoal extends AvoidEntityGoal<Player> {
    private final DenizenEntity denizen;

    public DenizenFleeFromPlayerGoal(DenizenEntity denizen) {
        // AvoidEntityGoal takes the flee distance, then a walk speed multiplier of 1.0 and a
        // sprint speed multiplier of 1.2.
        super(denizen, Player.class, DenizenEntity.FLEE_DISTANCE, 1.0, 1.2);
        this.denizen = denizen;
    }

    @Override
    public boolean canUse() {
        if (denizen.isTrusted()) return false;
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // Checked again here so that trust granted mid-flight ends the flee on the next continue
        // check.
        if (denizen.isTrusted()) return false;
        return super.canContinueToUse();
    }
}
