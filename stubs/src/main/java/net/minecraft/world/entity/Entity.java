// Stand-in for Minecraft's Entity: position, rotation, motion (moved by a living entity's travel, stopped by full blocks), box, synched data, fire, tags, passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import com.mojang.serialization.Codec;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps an entity's state in plain fields and simplifies much of the game's behaviour: moves stop
 * only at solid blocks taken as full cubes, burning and air are counted in tick, and saves use a
 * layout of their own; the constructor calls defineSynchedData before entityData is set, so a
 * subclass defining data runs before its own fields are initialised.
 */
public abstract class Entity implements SyncedDataHolder, AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    protected final SynchedEntityData entityData;
    public boolean noPhysics;
    public boolean hurtMarked;
    public double fallDistance;
    private boolean glowingTag;
    private boolean sprinting;
    public int tickCount;
    public int invulnerableTime;
    private int airSupply = 300;
    private int remainingFireTicks;
    private boolean removed;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    @Override
    public Map<AttachmentType<?>, Object> standin$attachments() {
        return attachments;
    }

    // ── Synched data and saving ─────────────────────────────────────────────

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    /**
     * Writes this entity's state (no type id): position, rotation, fire, tags and the attachments that persist;
     * subclasses add theirs in addAdditionalSaveData.
     */
    @SuppressWarnings("unchecked")
    public void saveWithoutId(ValueOutput output) {
        // The layout differs from the game's, which stores the UUID as an int array, rotation as a
        // "Rotation" list and fire as a short, so data written here does not match the game's
        // files.
        output.putString("UUID", uuid.toString());
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(position.x, position.y, position.z));
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putInt("Fire", remainingFireTicks);
        output.store("Tags", Codec.STRING.listOf(), List.copyOf(tags));
        CompoundTag saved = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.persistenceCodec() != null) {
                saved.put(type.identifier().toString(), ((Codec<Object>) type.persistenceCodec()).encodeStart(NbtOps.INSTANCE, value).getOrThrow());
            }
        });
        output.store("fabric:attachments", CompoundTag.CODEC, saved);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) {
            uuid = UUID.fromString(id);
        }
        input.read("Pos", Codec.DOUBLE.listOf()).ifPresent(pos -> setPos(pos.get(0), pos.get(1), pos.get(2)));
        yRot = input.getFloatOr("YRot", yRot);
        xRot = input.getFloatOr("XRot", xRot);
        remainingFireTicks = input.getIntOr("Fire", 0);
        input.read("Tags", Codec.STRING.listOf()).ifPresent(tags::addAll);
        input.read("fabric:attachments", CompoundTag.CODEC).ifPresent(saved -> {
            for (String key : saved.keySet()) {
                AttachmentType<?> type = AttachmentRegistry.standin$get(Identifier.parse(key));
                if (type != null && type.persistenceCodec() != null) {
                    attachments.put(type, type.persistenceCodec().parse(NbtOps.INSTANCE, saved.get(key)).getOrThrow());
                }
            }
        });
        readAdditionalSaveData(input);
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    public boolean shouldBeSaved() {
        return !removed;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** Whether the other is on this one's side; with no teams here, nobody is (a tamed animal's owner is, TamableAnimal). */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server && !fireImmune()) { // burning hurts once a second
                hurtServer(server, damageSources().onFire(), 1.0f);
            }
            // Every entity loses one tick of fire here; the game burns a fire-immune entity out
            // four ticks at a time and puts out fire in water, neither of which happens here.
            remainingFireTicks--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        // Air stops at 0 with no drowning damage; the game lets it fall to -20, then deals
        // drowning damage and resets it to 0.
        airSupply = isUnderWater() ? Math.max(airSupply - 1, 0) : Math.min(airSupply + 4, getMaxAirSupply());
        for (Entity passenger : passengers) {
            positionRider(passenger);
        }
    }

    // ── Position and motion ──────────────────────────────────────────────────

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        position = pos;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves this entity to a point of a level (its own or another), facing yRot / xRot. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
        // Another level receives this same object; the game instead recreates a non-player entity
        // in the target level and removes the old one.
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public double getY(double heightFraction) {
        return position.y + getBbHeight() * heightFraction;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(type.getWidth(), type.getHeight());
    }

    /** Sizes are computed on each call here, so there is nothing to refresh. */
    public void refreshDimensions() {
    }

    public float getBbWidth() {
        return getDimensions(Pose.STANDING).width();
    }

    public float getBbHeight() {
        return getDimensions(Pose.STANDING).height();
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public void push(double x, double y, double z) {
        deltaMovement = deltaMovement.add(x, y, z);
    }

    /**
     * Stand-in hook for travel: moves by the motion as the game's move does, with full blocks only: up or down first,
     * then across (the longer way first), each stopped at the face of a solid block, whose way loses its motion. A fall
     * stopped by a block lands on it (on the ground, no fall distance); falling adds to the fall distance.
     */
    protected void standin$move(Vec3 motion) {
        AABB box = getBoundingBox();
        double dy = collide(box, motion.y, 1);
        double dx;
        double dz;
        if (Math.abs(motion.x) >= Math.abs(motion.z)) {
            dx = collide(box.move(0, dy, 0), motion.x, 0);
            dz = collide(box.move(dx, dy, 0), motion.z, 2);
        } else {
            dz = collide(box.move(0, dy, 0), motion.z, 2);
            dx = collide(box.move(0, dy, dz), motion.x, 0);
        }
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        onGround = motion.y < 0 && dy != motion.y;
        if (onGround) {
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        deltaMovement = new Vec3(dx != motion.x ? 0 : deltaMovement.x, dy != motion.y ? 0 : deltaMovement.y, dz != motion.z ? 0 : deltaMovement.z);
    }

    /** How far the box goes along one axis (0 x, 1 y, 2 z), up to d, before the face of a solid block it would enter (touching is not entering). */
    private double collide(AABB box, double d, int axis) {
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double from = d > 0 ? max[axis] : min[axis];
        for (int i = 0; i < 3; i++) {
            min[i] += 1.0E-7;
            max[i] -= 1.0E-7;
        }
        if (d > 0) {
            max[axis] += d;
        } else {
            min[axis] += d;
        }
        for (int x = (int) Math.floor(min[0]); x < max[0]; x++) {
            for (int y = (int) Math.floor(min[1]); y < max[1]; y++) {
                for (int z = (int) Math.floor(min[2]); z < max[2]; z++) {
                    // Any solid block counts as a full cube whatever its real shape, unlike the
                    // game's collision, which uses each block's collision shape.
                    if (level.getBlockState(new BlockPos(x, y, z)).isSolid()) {
                        int face = axis == 0 ? x : axis == 1 ? y : z;
                        if (d > 0 && face >= from - 1.0E-7) {
                            d = Math.min(d, face - from);
                        } else if (d < 0 && face + 1 <= from + 1.0E-7) {
                            d = Math.max(d, face + 1 - from);
                        }
                    }
                }
            }
        }
        return d;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    /** The horizontal direction this entity faces. */
    public net.minecraft.core.Direction getDirection() {
        net.minecraft.core.Direction[] byYaw = {net.minecraft.core.Direction.SOUTH, net.minecraft.core.Direction.WEST,
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.EAST};
        return byYaw[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit vector this entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation used, where the game interpolates from
        // the previous tick's rotation.
        return getLookAngle();
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    /** Water at the feet (a water block there); no rain falls here. */
    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    /** Water at eye height. */
    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getEyePosition())).is(net.minecraft.tags.FluidTags.WATER);
    }

    /** Swimming: sprinting under water. */
    public boolean isSwimming() {
        return isSprinting() && isUnderWater();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isInWaterOrRain() {
        return isInWater();
    }

    public boolean isCrouching() {
        // Always false here, unlike the game's, which is true while the entity's pose is
        // crouching.
        return false;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /** The client's sprint key (a console test sets it). */
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // ── Life ────────────────────────────────────────────────────────────────

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Removed from its level; it leaves its vehicle and its passengers get off. */
    public void remove(RemovalReason reason) {
        removed = true;
        stopRiding();
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /** Drops a stack as an item entity at this entity's feet. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set, unlike the game's, which gives a dropped item its default delay
        // before it can be picked up.
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // ── Fire and lightning ─────────────────────────────────────────────────

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public boolean fireImmune() {
        return getType().fireImmune();
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    /** A lightning bolt struck next to this entity: it burns for 8 seconds and takes 5 damage. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        igniteForSeconds(8.0f);
        hurtServer(level, level.damageSources().lightningBolt(), 5.0f);
    }

    /**
     * Empty body: nothing is played, where the game plays the sound at this entity's position for
     * nearby players.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    public boolean isPushedByFluid() {
        return true;
    }

    /** A player touched this entity; items and orbs override it to be picked up. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    // ── Names and tags ─────────────────────────────────────────────────────

    public Component getName() {
        return Component.literal(type.getDescriptionName());
    }

    public Component getDisplayName() {
        return getName();
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public void setGlowingTag(boolean glowing) {
        glowingTag = glowing;
    }

    /**
     * Always null here; the game looks this entity up on its level's scoreboard.
     */
    public net.minecraft.world.scores.PlayerTeam getTeam() {
        return null;
    }

    // ── Riding ─────────────────────────────────────────────────────────────

    /** Stand-in hook: how the side now running sees an entity; while the client runs, its own player stands in for the server player it mirrors. */
    public static java.util.function.UnaryOperator<Entity> standin$seenAs = java.util.function.UnaryOperator.identity();

    public List<Entity> getPassengers() {
        return passengers;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity mount) {
        return startRiding(mount, false, true);
    }

    public boolean startRiding(Entity mount, boolean force, boolean sendEvent) {
        if (mount == this || (!force && !mount.canAddPassenger(this))) {
            return false;
        }
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        mount.positionRider(this);
        return true;
    }

    public boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /** The passenger steering this entity, or null. */
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public Entity getFirstPassenger() {
        // Unlike the game's, the stored passenger passes through standin$seenAs, so while the
        // client runs this can return another object than getPassengers holds.
        return passengers.isEmpty() ? null : standin$seenAs.apply(passengers.get(0));
    }

    /** Puts a passenger at this entity's top; vehicles override to seat it elsewhere. */
    protected void positionRider(Entity passenger) {
        passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
