package com.example.mobs;

import com.example.entity.DenizenEntity;

import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Makes denizens watch the nearest player up to 10 blocks. Same trust
 * bypass as {@link DenizenFleeFromPlayerGoal}: trusted denizens skip this
 * goal.
 */
public class DenizenStareAtPlayerGoal extends LookAtPlayerGoal {
    private final DenizenEntity denizen;

    public DenizenStareAtPlayerGoal(DenizenEntity denizen) {
        // A probability of 1.0 lets the goal start whenever a player is in range at the check.
        super(denizen, Player.class, DenizenEntity.STARE_DISTANCE, 1.0f);
        this.denizen = denizen;
    }

    @Override
    public boolean canUse() {
        if (denizen.isTrusted()) return false;
        return super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        // Rechecked so gaining trust ends the stare immediately.
        if (denizen.isTrusted()) return false;
        return super.canContinueToUse();
    }
}
