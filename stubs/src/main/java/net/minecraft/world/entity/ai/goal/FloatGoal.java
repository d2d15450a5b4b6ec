// Stand-in for Minecraft's FloatGoal: swims up in water; nothing is water here, so it never starts.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    /**
     * The game's constructor also lets the navigation float; this one ignores the mob.
     */
    public FloatGoal(Mob mob) {
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
