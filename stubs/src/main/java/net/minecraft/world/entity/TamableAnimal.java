// Stand-in for Minecraft's TamableAnimal: an animal that a player can tame and then owns.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID ownerId;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (ownerId != null) {
            output.putString("Owner", ownerId.toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String owner = input.getStringOr("Owner", "");
        ownerId = owner.isEmpty() ? null : UUID.fromString(owner);
    }

    public boolean isTame() {
        return ownerId != null;
    }

    public void tame(Player player) {
        ownerId = player.getUUID();
    }

    /** The owner while it is in this level, else null. */
    @Override
    public LivingEntity getOwner() {
        if (ownerId == null) {
            return null;
        }
        for (Player player : level().players()) {
            if (player.getUUID().equals(ownerId)) {
                return player;
            }
        }
        return null;
    }

    /** As the game's: a tamed animal is allied to its owner and to the owner's allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        LivingEntity owner = getOwner();
        if (isTame() && owner != null) {
            return other == owner || owner.isAlliedTo(other);
        }
        return super.isAlliedTo(other);
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity.getUUID().equals(ownerId);
    }
}
