// Stand-in for Minecraft's ExperienceOrb: an orb worth some points; a player touching it gets them.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    /** Drops one orb holding all the points at pos. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) {
            ExperienceOrb orb = new ExperienceOrb(EntityTypes.EXPERIENCE_ORB, level);
            orb.value = amount;
            orb.setPos(pos);
            level.addFreshEntity(orb);
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public void playerTouch(Player player) {
        if (!isRemoved()) {
            player.giveExperiencePoints(value);
            discard();
        }
    }
}
