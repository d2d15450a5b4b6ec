package com.example.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Rear body part of the Nightstalker Drake. It has no physics and is never saved; interaction
 * and damage are forwarded to the parent Drake, and it removes itself on the server once it has
 * been without a parent for too long.
 */
public class NightstalkerDrakeRearPart extends Entity {
    /**
     * Network entity id of the parent, synced so clients can resolve it. It stays -1 until
     * setParent.
     */
    private static final EntityDataAccessor<Integer> DATA_PARENT_ID =
        SynchedEntityData.defineId(NightstalkerDrakeRearPart.class, EntityDataSerializers.INT);

    // How many ticks without a resolvable parent before this part removes itself.
    private static final int ORPHAN_GRACE_TICKS = 100;

    private int orphanTicks = 0;

    public NightstalkerDrakeRearPart(EntityType<? extends NightstalkerDrakeRearPart> entityType, Level world) {
        super(entityType, world);
        // Moves without block collision, so it can be placed wherever the parent puts it.
        this.noPhysics = true;
    }

    public void setParent(NightstalkerDrakeEntity parent) {
        // parent must be non-null.
        this.entityData.set(DATA_PARENT_ID, parent.getId());
        // Start at the parent's position and facing.
        this.setPos(parent.getX(), parent.getY(), parent.getZ());
        this.setYRot(parent.getYRot());
        this.setYHeadRot(parent.getYRot());
        this.setXRot(0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (getParent() == null) {
                // Counts only consecutive server ticks without a parent. On the 101st such tick
                // the part is discarded; any tick that finds the parent resets the count.
                if (++orphanTicks > ORPHAN_GRACE_TICKS) {
                    discard();
                }
            } else {
                orphanTicks = 0;
            }
        }
    }

    public @Nullable NightstalkerDrakeEntity getParent() {
        // Resolved on every call. Returns null if the id is unset, not loaded, or belongs to
        // another entity type.
        Entity parent = this.level().getEntity(this.entityData.get(DATA_PARENT_ID));
        return parent instanceof NightstalkerDrakeEntity drake ? drake : null;
    }

    // Rear hitbox size before the parent's hitbox scale is applied.
    static final float REAR_HITBOX_WIDTH = 3.0F;
    private static final float REAR_HITBOX_HEIGHT = 4.1F;

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        NightstalkerDrakeEntity parent = getParent();
        // Without a parent the size falls back to the registered 1.95 by 4.1.
        if (parent == null) return super.getDimensions(pose);
        float scale = parent.getHitboxScale();
        // Example: scale 1.5 gives 4.5 wide and 6.15 tall.
        return EntityDimensions.scalable(REAR_HITBOX_WIDTH, REAR_HITBOX_HEIGHT).scale(scale);
    }

    // Pickable so players can target the rear body directly.
    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PARENT_ID, -1);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    @Override
    public boolean shouldBeSaved() {
        // Never written to disk, so a reloaded Drake has no rear part from saved data.
        return false;
    }

    @Override
    public boolean canAddPassenger(Entity entity) {
        return false;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        NightstalkerDrakeEntity parent = getParent();
        if (parent == null) return InteractionResult.PASS;
        // Forward the interaction to the Drake.
        return parent.mobInteract(player, hand);
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource source, float amount) {
        NightstalkerDrakeEntity parent = getParent();
        // Damage only ever reaches the parent. The part itself never takes damage, and hits on an
        // orphaned part report false.
        return parent != null && parent.hurtServer(serverLevel, source, amount);
    }
}
