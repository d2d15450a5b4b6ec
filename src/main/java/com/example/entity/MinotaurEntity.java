/*
 * Defines a large hostile ground mob that fights players and aggressive mobs, with AI on the
 * server and animations on the client linked through synced entity data. The server writes flags
 * and counters in hurtServer, doHurtTarget, tick and the public setters, and onSyncedDataUpdated
 * on the client turns each change into a start or stop of an AnimationState. The client tick then
 * picks idle, walk or run and stops the attack and hurt animations after fixed durations. Natural
 * spawns must pass checkMinotaurSpawnRules, and finalizeSpawn may hand the mob a battle axe. On
 * death, separate random rolls drop horns, crystals and hide with meat, while a custom MoveControl
 * keeps the body facing the target once it is parked at a waypoint.
 */
package com.example.entity;

import com.example.ModItems;
import com.example.config.AdventurerModConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;

public class MinotaurEntity extends PathfinderMob implements Enemy {

    /** At most this many minotaurs within 64 blocks; another natural spawn is suppressed. */
    private static final int MAX_MINOTAURS_PER_RADIUS = 4;
    /**
     * Half-size of the cap box: inflating a one-block AABB by 64 on every side gives a cube 129
     * blocks across, centred on the spawn position.
     */
    private static final double MINOTAUR_CAP_RADIUS = 64.0;

    /**
     * These states are only started or stopped on the client, in onSyncedDataUpdated,
     * setupAnimationStates and maybeExpireOneShotAnimations.
     */
    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState runAnimationState = new AnimationState();
    public final AnimationState roarAnimationState = new AnimationState();
    public final AnimationState attackAnimationState = new AnimationState();
    public final AnimationState hurtAnimationState = new AnimationState();
    public final AnimationState slamAnimationState = new AnimationState();
    public final AnimationState throwUpAnimationState = new AnimationState();

    /**
     * Length of the attack and hurt one-shot animations, counted from the matching start tick,
     * after which maybeExpireOneShotAnimations stops them.
     */
    private static final int ATTACK_ANIMATION_DURATION_TICKS = 12;
    private static final int HURT_ANIMATION_DURATION_TICKS = 10;

    /**
     * The start ticks begin at -2^30, so tickCount minus this is already far past both durations.
     * The isStarted guard is what actually prevents an early stop.
     */
    private int attackAnimationStartTick = -0x40000000;
    private int hurtAnimationStartTick = -0x40000000;

    /**
     * Only the ordinal is synced through DATA_SPECIAL_ATTACK, so reordering these constants
     * changes what clients decode.
     */
    public static enum SpecialAttack {
        NONE, SLAM, THROW_UP
    }

    /**
     * The server writes all five values. The two tick counters carry no meaning of their own: each
     * increment is just a signal that makes clients restart the attack or hurt animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_ROARING = SynchedEntityData.defineId(MinotaurEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_CHASING = SynchedEntityData.defineId(MinotaurEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = SynchedEntityData.defineId(MinotaurEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HURT_TICK = SynchedEntityData.defineId(MinotaurEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SPECIAL_ATTACK = SynchedEntityData.defineId(MinotaurEntity.class, EntityDataSerializers.INT);

    /**
     * Holds the UUID of every entity that caused damage to this minotaur. This class only adds
     * entries and never removes them.
     */
    private final Set<UUID> attackedByBefore = new HashSet<>();

    // Extra melee reach beyond the default attack AABB.
    private static final double EXTRA_REACH_BLOCKS = 2.0;

    /** Chance (1%) to drop 2 horns. */
    private static final float MINOTAUR_HORN_DOUBLE_DROP_CHANCE = 0.01f;
    /**
     * Horn thresholds share one roll in dropMinotaurHorns: below 0.01 drops 2 horns, 0.01 up to
     * 0.4 drops 1 (a 39% chance), and anything higher drops none.
     */
    private static final float MINOTAUR_HORN_DROP_CHANCE = 0.4f;

    /**
     * These are cumulative thresholds for one roll in dropMinotaurCrystalLoot. Below 0.7 drops a
     * chunk (70%), 0.7 up to 0.99 drops 2–5 crystals (29%), and the last 1% drops 4–20 pieces.
     */
    private static final float MAGIC_CRYSTAL_CHUNK_DROP_CHANCE = 0.7f;
    private static final float MAGIC_CRYSTALS_DROP_CHANCE = 0.99f;

    
    public MinotaurEntity(EntityType<? extends MinotaurEntity> entityType, Level level) {
        super(entityType, level);
        // Replaces the move control that the superclass constructor installed, before any AI tick
        // can run.
        this.moveControl = new MinotaurSteadyMoveControl(this);

        // Pathing is not biased away from water or lava.
        this.setPathfindingMalus(PathType.WATER, 0.0f);
        this.setPathfindingMalus(PathType.LAVA, 0.0f);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        EntitySpawnReason spawnReason,
                                        SpawnGroupData spawnGroupData) {
        // The vanilla spawn setup runs first, and its group data is passed on unchanged. The
        // battle axe roll comes after it.
        spawnGroupData = super.finalizeSpawn(level, difficulty, spawnReason, spawnGroupData);
        // nextFloat is in [0,1), so a configured chance of 0 never gives the axe and 1 always
        // does; 0.1 arms about one spawn in ten.
        if (random.nextFloat() < AdventurerModConfig.INSTANCE.spawnRates.battleAxeMinotaurChance) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BATTLE_AXE));
            // The axe is dropped on death with only a 1% chance.
            this.setDropChance(EquipmentSlot.MAINHAND, 0.01F);
        }
        return spawnGroupData;
    }

    /** Plays the ambient sound at the minotaur's voice pitch. */
    public void playAmbientSpawnSound() {
        // getVoicePitch is random on every call, so each call plays at a slightly different pitch.
        this.playSound(this.getAmbientSound(), 1.0F, this.getVoicePitch());
    }

    /**
     * Spawning rules:
     *   - Light level 5 or lower, and the usual mob spawn rules pass
     *   - Hard cap: at most {@value MAX_MINOTAURS_PER_RADIUS} minotaurs within
     *     {@value MINOTAUR_CAP_RADIUS} blocks — checked after the other rules
     *     so the entity query only runs for otherwise-valid positions
     *   - {@code minotaurCaveSpawnChance} outside the nether / {@code minotaurNetherSpawnChance}
     *     in the nether chance to spawn
     */
    public static boolean checkMinotaurSpawnRules(
            EntityType<MinotaurEntity> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Brightness 6 or more rejects the position at once; the vanilla mob rules must also pass.
        if (level.getMaxLocalRawBrightness(pos) > 5
                || !Mob.checkMobSpawnRules(type, level, reason, pos, random)) {
            return false;
        }

        // Hard cap: suppress this spawn if there are too many minotaurs nearby.
        AABB nearbyArea = new AABB(pos).inflate(MINOTAUR_CAP_RADIUS);
        // With 4 minotaurs inside the box, 4 >= 4 rejects; with 3 the check passes, so this check
        // alone cannot add a fifth.
        if (level.getEntitiesOfClass(MinotaurEntity.class, nearbyArea).size()
                >= MAX_MINOTAURS_PER_RADIUS) {
            return false;
        }

        float spawnChance;
        AdventurerModConfig.SpawnRates spawnRates = AdventurerModConfig.INSTANCE.spawnRates;
        // Only the Nether uses the nether chance; every other dimension, including the End, uses
        // the cave chance.
        spawnChance = level.getLevel().dimension() == Level.NETHER
                ? spawnRates.minotaurNetherSpawnChance
                : spawnRates.minotaurCaveSpawnChance;
        return random.nextFloat() < spawnChance;
    }

    /**
     * On Peaceful the minotaur is discarded outright; otherwise the vanilla
     * despawn rules apply.
     */
    @Override
    public void checkDespawn() {
        // discard removes the entity straight away without dying, so no death loot or death sound
        // is produced.
        if (this.level().getDifficulty() == Difficulty.PEACEFUL) {
            this.discard();
            return;
        }
        super.checkDespawn();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor read or written later must be given a default here. The special attack
        // starts as NONE's ordinal, 0.
        builder.define(DATA_ROARING, false);
        builder.define(DATA_CHASING, false);
        builder.define(DATA_ATTACK_TICK, 0);
        builder.define(DATA_HURT_TICK, 0);
        builder.define(DATA_SPECIAL_ATTACK, SpecialAttack.NONE.ordinal());
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These are the base attribute values. Movement speed 0.25 is then scaled by each goal's
        // speed modifier, for example 1.8 while in melee.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 350.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 20.0)
                .add(Attributes.FOLLOW_RANGE, 50.0)
                .add(Attributes.SCALE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5)  // Can step up 1.5 blocks
                // Full movement efficiency in water.
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY, 1.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete for the same control flags, so roaring and special
        // attacks take precedence over melee, and melee over strolling.
        this.goalSelector.addGoal(0, new MinotaurRoarGoal(this));
        this.goalSelector.addGoal(1, new MinotaurSpecialAttackGoal(this));
        // Speed modifier 1.8 while chasing. The false flag means the chase is not kept up once the
        // target can no longer be seen.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.8, false));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // Aggro targeting with priority — lower priority number runs first.
        // Priority 1: whoever hurt the minotaur.
        // Priority 2: nearby player.
        // Priority 3: nearby mob accepted by isValidMobTarget.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument requires line of sight before a player is chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // The interval of 10 makes the goal look for a target only on random ticks. Line of sight
        // is required, but the target need not be reachable.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                (entity, level) -> isValidMobTarget(entity)));
    }

    /**
     * Target predicate for priority-3 mob aggro. Accepts:
     *   - Denizens (always)
     *   - Mobs that are hostile (Enemy) or currently have a target, except Creepers
     * Rejects:
     *   - Other Minotaurs
     *   - Everything else
     */
    private boolean isValidMobTarget(LivingEntity entity) {
        // This must come before the Mob branch, because a minotaur implements Enemy and would
        // otherwise count as hostile.
        if (entity instanceof MinotaurEntity) return false;
        // Denizens are accepted even when idle and without a target.
        if (entity instanceof DenizenEntity) return true;
        if (entity instanceof Mob mob) {
            boolean isHostile = entity instanceof Enemy;
            boolean isCurrentlyAggressive = mob.getTarget() != null;
            // A zombie (Enemy) qualifies even when idle, a wolf only while it has a target, and a
            // creeper never, even while it is targeting something.
            return (isHostile || isCurrentlyAggressive) && !(entity instanceof Creeper);
        }
        return false;
    }

    /**
     * Widens the melee-attack AABB horizontally by {@link #EXTRA_REACH_BLOCKS}.
     */
    @Override
    protected AABB getAttackBoundingBox(double horizontalExpansion) {
        // If the caller passes 0, the box is widened by 2 blocks horizontally; any expansion the
        // caller asks for is kept, and 2 is added on top.
        return super.getAttackBoundingBox(horizontalExpansion + EXTRA_REACH_BLOCKS);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // getEntity is the responsible entity, for example the shooter of a projectile, and is
        // null for damage with no entity behind it, such as a fall.
        Entity attacker = source.getEntity();
        if (attacker != null) {
            // This is recorded before super runs, so hits that super rejects are still remembered.
            this.attackedByBefore.add(attacker.getUUID());
        }
        // The counter is bumped whatever super decides, so the hurt animation plays on clients
        // even for hits that deal no damage.
        this.entityData.set(DATA_HURT_TICK, this.entityData.get(DATA_HURT_TICK) + 1);
        return super.hurtServer(level, source, amount);
    }

    public boolean hasAttackedMeBefore(LivingEntity entity) {
        // Matches by UUID only, so a match only means that entity damaged this minotaur at some
        // point during its life.
        return this.attackedByBefore.contains(entity.getUUID());
    }

    public void setRoaring(boolean roaring) {
        this.entityData.set(DATA_ROARING, roaring);
    }

    public boolean isRoaring() {
        return this.entityData.get(DATA_ROARING);
    }

    public void setSpecialAttack(SpecialAttack attack) {
        this.entityData.set(DATA_SPECIAL_ATTACK, attack.ordinal());
    }

    public SpecialAttack getSpecialAttack() {
        int idx = this.entityData.get(DATA_SPECIAL_ATTACK);
        SpecialAttack[] values = SpecialAttack.values();
        // Any ordinal out of range decodes as NONE, so a bad value can never throw here.
        return (idx >= 0 && idx < values.length) ? values[idx] : SpecialAttack.NONE;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);

        // Everything below only drives animation states, which are used only on the client.
        if (!this.level().isClientSide()) {
            return;
        }

        // Roaring is started and stopped here. Attack and hurt are only started here and are
        // stopped later by maybeExpireOneShotAnimations.
        if (DATA_ROARING.equals(key)) {
            if (this.isRoaring()) {
                this.roarAnimationState.start(this.tickCount);
            } else {
                this.roarAnimationState.stop();
            }
        } else if (DATA_ATTACK_TICK.equals(key)) {
            this.attackAnimationState.start(this.tickCount);
            // The tick is saved because AnimationState alone does not expire a one-shot animation.
            // Each new hit restarts the timer.
            this.attackAnimationStartTick = this.tickCount;
        } else if (DATA_HURT_TICK.equals(key)) {
            this.hurtAnimationState.start(this.tickCount);
            this.hurtAnimationStartTick = this.tickCount;
        } else if (DATA_SPECIAL_ATTACK.equals(key)) {
            SpecialAttack active = this.getSpecialAttack();
            // Starting one special animation stops the other, so at most one of them plays; NONE
            // stops both.
            if (active == SpecialAttack.SLAM) {
                this.slamAnimationState.start(this.tickCount);
                this.throwUpAnimationState.stop();
            } else if (active == SpecialAttack.THROW_UP) {
                this.throwUpAnimationState.start(this.tickCount);
                this.slamAnimationState.stop();
            } else {
                this.slamAnimationState.stop();
                this.throwUpAnimationState.stop();
            }
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Sound, attack animation and kill notice only happen if the vanilla hit actually landed.
        boolean success = super.doHurtTarget(level, target);
        if (success) {
            this.playSound(SoundEvents.IRON_GOLEM_ATTACK, 1.0F, this.getVoicePitch());
            this.entityData.set(DATA_ATTACK_TICK, this.entityData.get(DATA_ATTACK_TICK) + 1);
            // Notify the kill hook directly when this hit finished off a living target.
            if (target instanceof LivingEntity livingTarget && livingTarget.isDeadOrDying()) {
                this.onKilledMob(livingTarget);
            }
        }
        return success;
    }

    /** Called when the minotaur lands the killing blow on another mob. No-op
     *  by default so subclasses can override for kill-reward behaviors. */
    protected void onKilledMob(LivingEntity killedMob) {}

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Vanilla custom loot drops first, then the three rolls below, each independent of the
        // others.
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);

        this.dropMinotaurHorns(level);
        this.dropMinotaurCrystalLoot(level);
        this.dropMinotaurHideAndMeat(level);
    }

    private void dropMinotaurHideAndMeat(ServerLevel level) {
        // nextInt(8) gives 0–7, so 5–12 leather; the same pattern gives 5–14 beef.
        int leatherCount = 5 + this.random.nextInt(8);
        this.spawnAtLocation(level, new ItemStack(Items.LEATHER, leatherCount));

        int beefCount = 5 + this.random.nextInt(10);
        this.spawnAtLocation(level, new ItemStack(Items.BEEF, beefCount));
    }

    private void dropMinotaurCrystalLoot(ServerLevel level) {
        // One roll decides which crystal reward drops.
        float crystalRoll = this.random.nextFloat();
        if (crystalRoll < MAGIC_CRYSTAL_CHUNK_DROP_CHANCE) {
            this.spawnAtLocation(level, new ItemStack(ModItems.MAGIC_CRYSTAL_CHUNK));
        } else if (crystalRoll < MAGIC_CRYSTALS_DROP_CHANCE) {
            // Gives 2–5 crystals; the else branch gives 4 + 0..16, so 4–20 pieces.
            int count = 2 + this.random.nextInt(4);
            this.spawnAtLocation(level, new ItemStack(ModItems.MAGIC_CRYSTAL, count));
        } else {
            int count = 4 + this.random.nextInt(17);
            this.spawnAtLocation(level, new ItemStack(ModItems.MAGIC_CRYSTAL_PIECE, count));
        }
    }

    private void dropMinotaurHorns(ServerLevel level) {
        // One roll decides the horn reward — mutually exclusive tiers so the
        // double-drop is exactly MINOTAUR_HORN_DOUBLE_DROP_CHANCE, not that
        // on top of the single-drop's probability.
        float roll = this.random.nextFloat();
        int amount;
        if (roll < MINOTAUR_HORN_DOUBLE_DROP_CHANCE) {
            amount = 2;
        } else if (roll < MINOTAUR_HORN_DROP_CHANCE) {
            amount = 1;
        } else {
            amount = 0;
        }
        // Skipping an amount of 0 avoids spawning an empty stack.
        if (amount > 0) {
            this.spawnAtLocation(level, new ItemStack(ModItems.MINOTAUR_HORN, amount));
        }
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Together with the zero water malus, this lets the minotaur path and stay underwater
        // without drowning.
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        // Not shoved around by flowing water.
        return false;
    }

    @Override
    public boolean canStandOnFluid(FluidState fluidState) {
        // Walk on lava, sink in water.
        return fluidState.is(FluidTags.LAVA);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState block) {
        // The step sound is quiet (volume 0.3) and uses the same lowered pitch as the voice.
        this.playSound(SoundEvents.SNIFFER_STEP, 0.3f, this.getVoicePitch());
    }

    @Override
    public float getVoicePitch() {
        // The difference of two floats lies in (-1,1). Scaled by 0.2 and shifted by 1 it falls
        // between 0.8 and 1.2, and times 0.6 the pitch ends between about 0.48 and 0.72.
        return ((this.random.nextFloat() - this.random.nextFloat()) * 0.2f + 1f) * 0.6f;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only updates animations, while the server publishes whether a target exists.
        // Calling set every tick only resyncs when the value changes.
        if (this.level().isClientSide()) {
            this.setupAnimationStates();
            this.maybeExpireOneShotAnimations();
        } else {
            this.entityData.set(DATA_CHASING, this.getTarget() != null);
        }
    }

    private void maybeExpireOneShotAnimations() {
        // Example: with a start at tick 100, the attack animation stops on the first client tick
        // at or after 112.
        if (this.attackAnimationState.isStarted()
                && this.tickCount - this.attackAnimationStartTick >= ATTACK_ANIMATION_DURATION_TICKS) {
            this.attackAnimationState.stop();
        }
        if (this.hurtAnimationState.isStarted()
                && this.tickCount - this.hurtAnimationStartTick >= HURT_ANIMATION_DURATION_TICKS) {
            this.hurtAnimationState.stop();
        }
    }

    private void setupAnimationStates() {
        // The threshold is a squared speed: 1.0E-4 means about 0.01 blocks per tick of horizontal
        // motion.
        boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
        boolean chasing = this.entityData.get(DATA_CHASING);

        // The three conditions never overlap, so at most one of these loops plays at a time;
        // animateWhen stops each one whose condition is false.
        this.runAnimationState.animateWhen(moving && chasing, this.tickCount);
        this.walkAnimationState.animateWhen(moving && !chasing, this.tickCount);
        this.idleAnimationState.animateWhen(!moving, this.tickCount);
    }

    /**
     * MoveControl for the minotaur. While pathing (MOVE_TO) and within
     * STUCK_DIST_SQR_THRESHOLD of the waypoint, it skips the vanilla move
     * logic and instead turns the body toward the current target, at most
     * STUCK_FACE_TURN_PER_TICK degrees per tick.
     *
     * We never reach {@code super.tick()} on that branch, so vanilla's
     * operation state machine stays untouched and resumes the normal
     * behavior as soon as a farther waypoint is set.
     */
    private static class MinotaurSteadyMoveControl extends MoveControl {
        /**
         * This is a squared distance: 0.0025 means within 0.05 blocks of the waypoint, with height
         * included.
         */
        private static final double STUCK_DIST_SQR_THRESHOLD = 0.0025;
        private static final float STUCK_FACE_TURN_PER_TICK = 25f;

        private final MinotaurEntity minotaur;

        MinotaurSteadyMoveControl(MinotaurEntity minotaur) {
            super(minotaur);
            this.minotaur = minotaur;
        }

        @Override
        public void tick() {
            // Any other operation, or a waypoint farther away, goes straight to the vanilla logic.
            if (this.operation == MoveControl.Operation.MOVE_TO) {
                double dx = this.wantedX - this.minotaur.getX();
                double dy = this.wantedY - this.minotaur.getY();
                double dz = this.wantedZ - this.minotaur.getZ();
                double distSqr = dx * dx + dy * dy + dz * dz;
                if (distSqr < STUCK_DIST_SQR_THRESHOLD) {
                    // Parked at waypoint. If we have a chase target, track it
                    // for aim (keeps the body pointed at the target in idle
                    // pose). Once a new waypoint is set, this branch stops
                    // firing and rotation returns to the normal
                    // rotate-toward-waypoint path.
                    LivingEntity target = this.minotaur.getTarget();
                    if (target != null && target.isAlive()) {
                        double tdx = target.getX() - this.minotaur.getX();
                        double tdz = target.getZ() - this.minotaur.getZ();
                        // This skips turning when the target is almost directly above or below,
                        // where atan2 of two near-zero values would give an unstable yaw.
                        if (tdx * tdx + tdz * tdz > 1.0E-5) {
                            // This converts atan2 degrees to the game's yaw, where 0 faces +z. For
                            // a target along +z, atan2(1,0) is 90° and 90−90 gives 0.
                            float wantedYaw = (float) (Mth.atan2(tdz, tdx) * (180.0F / Math.PI)) - 90.0F;
                            // rotlerp caps each step at 25°. Turning from 0° to 90° therefore
                            // takes four ticks: 25, 50, 75, then 90.
                            this.minotaur.setYRot(
                                    this.rotlerp(this.minotaur.getYRot(), wantedYaw, STUCK_FACE_TURN_PER_TICK));
                        }
                    }
                    // It returns even without a live target, so no vanilla movement step runs
                    // while the minotaur stays parked.
                    return;
                }
            }
            super.tick();
        }
    }
}
