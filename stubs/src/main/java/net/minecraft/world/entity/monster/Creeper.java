// Stand-in for Minecraft's Creeper: a monster with the synched powered flag that closes in, swells 30 ticks near its target and explodes.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final EntityDataAccessor<Boolean> DATA_IS_POWERED = SynchedEntityData.defineId(Creeper.class, EntityDataSerializers.BOOLEAN);
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_IS_POWERED, false);
    }

    /** The game's attack goals: swelling near the target before closing in on it. */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(2, new SwellGoal(this));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false));
    }

    public boolean isPowered() {
        return entityData.get(DATA_IS_POWERED);
    }

    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    /** Before its AI: the swell grows or shrinks by its direction, and at 30 it explodes. */
    @Override
    public void tick() {
        if (isAlive()) {
            swell = Math.max(swell + swellDir, 0);
            if (swell >= 30) {
                swell = 30;
                explodeCreeper();
            }
        }
        super.tick();
    }

    /** As the game's: an explosion of power 3 (6 when powered) where it stands, which it does not survive. */
    private void explodeCreeper() {
        if (level() instanceof ServerLevel level) {
            level.explode(this, getX(), getY(), getZ(), 3.0f * (isPowered() ? 2.0f : 1.0f), false, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
