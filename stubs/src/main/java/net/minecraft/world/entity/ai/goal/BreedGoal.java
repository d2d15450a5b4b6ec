// Stand-in for Minecraft's BreedGoal: an animal in love finds a partner of its kind in love nearby; after 60 ticks together they breed.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    protected final Animal animal;
    private final double speedModifier;
    protected Animal partner;
    private int loveTime;

    public BreedGoal(Animal animal, double speedModifier) {
        this.animal = animal;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!animal.isInLove()) {
            return false;
        }
        partner = null;
        for (Animal other : animal.level().getEntitiesOfClass(animal.getClass(), animal.getBoundingBox().inflate(8.0),
                a -> a != animal && a.isInLove())) {
            if (partner == null || animal.distanceToSqr(other) < animal.distanceToSqr(partner)) {
                partner = other;
            }
        }
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        return partner.isAlive() && partner.isInLove() && loveTime < 60;
    }

    @Override
    public void stop() {
        partner = null;
        loveTime = 0;
    }

    @Override
    public void tick() {
        animal.getLookControl().setLookAt(partner, 10.0f, 40.0f);
        animal.getNavigation().moveTo(partner, speedModifier);
        // Breeds once 60 ticks pass, however far apart the two are. The game's goal also needs
        // them within 3 blocks (squared distance under 9).
        if (++loveTime >= 60 && animal.level() instanceof ServerLevel level) {
            animal.spawnChildFromBreeding(level, partner);
        }
    }
}
