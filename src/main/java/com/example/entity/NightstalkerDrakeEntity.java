/*
 * Implements a tameable dragon mob. On the server it runs AI goals, taming, riding, mounted
 * attacks and kill-based levelling, and on the client it turns synced flags into animations.
 * Server code writes six synced entity-data values (special attack, attack counter, roaring,
 * chasing, saddled, guarding), which onSyncedDataUpdated and setupAnimationStates read on the
 * client to start and stop AnimationStates. Every server tick runs in a fixed order: level
 * restore, target pruning, roar, mounted-attack countdown, and rear-part placement. A key handler
 * starts a mounted attack, and tickMountedAttack resolves it later at its impact tick. The Level
 * and XP survive reloads through the save methods and MobTierTracker.
 */
package com.example.entity;

import com.example.ModItems;
import com.example.PlayerData;
import com.example.config.AdventurerModConfig;
import com.example.mobs.MobScaler;
import com.example.mobs.MobTierTracker;
import com.example.network.ModHud;
import com.example.sound.ModSoundEvents;

import java.util.EnumSet;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Nightstalker Drake: a big dragon of the Plains and Savanna nights that attacks on sight.
 * Tamed (one in three) and bred with Pork; breeding lays an egg. Once tamed it follows its owner
 * or guards a place (sneak-right-click toggles), can be saddled and ridden, and grows in Levels
 * from the kills it makes (see {@link #registerEvents()}). The rider fires mounted attacks with
 * the mounted-attack key and picks which one with the cycle key.
 * A separate {@link NightstalkerDrakeRearPart} entity gives the long body its rear hitbox.
 */
public class NightstalkerDrakeEntity extends TamableAnimal {

    /**
     * These states are started and stopped only on the client, in setupAnimationStates,
     * onSyncedDataUpdated and tick.
     */
    public final AnimationState idleAnimationState = new AnimationState();
    public final AnimationState runAnimationState = new AnimationState();
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState attackMouthAnimationState = new AnimationState();
    public final AnimationState attackHornAnimationState = new AnimationState();
    public final AnimationState slamAnimationState = new AnimationState();
    public final AnimationState tailWhipAnimationState = new AnimationState();
    public final AnimationState sitIdleAnimationState = new AnimationState();
    public final AnimationState roarAnimationState = new AnimationState();

    /**
     * This is synced as its ordinal in DATA_SPECIAL_ATTACK, and NONE (ordinal 0) is the resting
     * value.
     */
    private enum SpecialAttack { NONE, HORN, SLAM, TAIL_WHIP }

    /** Rider attacks: label, duration, impact tick, cooldown after it ends, base damage. */
    private enum MountedAttack {
        /**
         * All values are in server ticks. For example, BITE lasts 10 ticks, lands on its 5th tick,
         * and the next mounted attack becomes available 10 ticks after the bite ends.
         */
        BITE("Bite", 10, 5, 10, 12.0F),
        HORN("Horn", 15, 10, 80, 10.0F),
        SLAM("Ground Slam", 20, 17, 200, 22.5F),
        TAIL_WHIP("Tail Whip", 20, 10, 160, 20.0F);

        final String label;
        final int durationTicks;
        final int impactTick;
        final int cooldownTicks;
        final float baseDamage;

        MountedAttack(String label, int durationTicks, int impactTick, int cooldownTicks, float baseDamage) {
            this.label = label;
            this.durationTicks = durationTicks;
            this.impactTick = impactTick;
            this.cooldownTicks = cooldownTicks;
            this.baseDamage = baseDamage;
        }
    }

    /**
     * Holds the ordinal of a SpecialAttack. getSpecialAttack reads it back and maps any
     * out-of-range value to NONE.
     */
    private static final EntityDataAccessor<Integer> DATA_SPECIAL_ATTACK = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.INT);
    /**
     * This is a counter whose value means nothing in itself. Each increment is a change the client
     * observes, and each one restarts the mouth animation.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_TICK = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_ROARING = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * True while the server-side drake has a target. The client uses it to pick the run animation
     * instead of the walk.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHASING = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced because getControllingPassenger reads it on both sides. It is saved as "Saddled".
     */
    private static final EntityDataAccessor<Boolean> DATA_SADDLED = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced so the client's sit-idle animation can see it. The post position itself lives only in
     * guardPos.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUARDING = SynchedEntityData.defineId(NightstalkerDrakeEntity.class, EntityDataSerializers.BOOLEAN);

    private static final int ATTACK_MOUTH_ANIMATION_TICKS = 15;
    /**
     * A roar lasts 40 ticks, and the 600-tick cooldown counts from the start of the roar, so a
     * drake roars at most once every 30 seconds.
     */
    private static final int ROAR_DURATION_TICKS = 40;
    private static final int ROAR_COOLDOWN_TICKS = 600;
    /**
     * The check is random.nextInt(3) == 0, which succeeds with a chance of one in three.
     */
    private static final int TAME_CHANCE_ONE_IN = 3;
    private static final float PORK_HEAL_AMOUNT = 20.0F;
    private static final int DEATH_XP = 100;
    private static final float CLAW_DROP_CHANCE = 0.25F;
    /** A guarding drake drops targets that lead it farther than this from its post. */
    private static final double GUARD_RADIUS = 16.0;
    /** At most this many drakes within DRAKE_CAP_RADIUS blocks; another natural spawn is suppressed. */
    private static final int MAX_DRAKES_PER_RADIUS = 2;
    /**
     * The spawn check inflates a one-block box by this much on every side. The counted area is
     * therefore a cube 129 blocks across, not a sphere.
     */
    private static final double DRAKE_CAP_RADIUS = 64.0;
    // Mounted attack reach: bite and horn hit in front, slam and tail whip all around.
    private static final double MOUNTED_FRONT_RANGE = 6.0;
    /**
     * Both reaches are compared with the squared distance from the drake's position at its feet.
     */
    private static final double MOUNTED_AOE_RADIUS = 9.0;
    /**
     * The horn attack replaces the victim's vertical velocity with this value instead of adding to
     * it.
     */
    private static final double HORN_LAUNCH_VELOCITY_Y = 2.0;
    /**
     * Added horizontally along the unit direction pointing away from the drake.
     * AOE_KNOCKBACK_VERTICAL is added upward at the same time.
     */
    private static final double AOE_KNOCKBACK_STRENGTH = 2.5;
    private static final double AOE_KNOCKBACK_VERTICAL = 0.4;

    /**
     * Only compared while attackMouthAnimationState is started, and reset every time that state
     * starts.
     */
    private int attackMouthStartTick = -0x40000000;
    /**
     * Holds the target from the previous server tick. tickRoar compares against it to detect a
     * newly picked target.
     */
    private LivingEntity lastTarget;
    /**
     * Counts down to clearing DATA_ROARING. A value of 0 means the drake is not roaring.
     */
    private int roarTicks;
    private int roarReadyAtTick;
    /**
     * The attack chosen with the cycle key. It starts as BITE.
     */
    private MountedAttack mountedAttack = MountedAttack.BITE;
    /**
     * Only meaningful while mountedAttackTicks is above zero.
     */
    private MountedAttack activeMountedAttack;
    /**
     * Zero means no mounted attack is playing. A new mounted attack is refused until it reaches
     * zero.
     */
    private int mountedAttackTicks;
    /**
     * A single ready tick is shared by all four attacks, so a slam's long cooldown also blocks a
     * bite.
     */
    private int mountedReadyAtTick;
    /**
     * Set on the server when guarding starts, and null whenever the drake is not guarding.
     */
    private BlockPos guardPos;
    /** XP toward the next Level (tamed drakes only). */
    private int drakeXp;
    /** Level read from the save; restored into MobTierTracker on the first tick. */
    private int savedLevel;
    /**
     * Created lazily by tickRearPart, which re-creates it once it has been removed.
     */
    private NightstalkerDrakeRearPart rearPart;
    /**
     * The hitbox scale last applied to the rear part. Setting it to -1 forces a refreshDimensions
     * call on the next tick.
     */
    private float rearPartScale = -1.0F;

    public NightstalkerDrakeEntity(EntityType<? extends NightstalkerDrakeEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * A STEP_HEIGHT of 1.5 lets the drake walk up full-block rises without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 250.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.SCALE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The attack is stored as an ordinal because the INT serializer is used for it.
        builder.define(DATA_SPECIAL_ATTACK, SpecialAttack.NONE.ordinal());
        builder.define(DATA_ATTACK_TICK, 0);
        builder.define(DATA_ROARING, false);
        builder.define(DATA_CHASING, false);
        builder.define(DATA_SADDLED, false);
        builder.define(DATA_GUARDING, false);
    }

    @Override
    protected void registerGoals() {
        // When goals use the same control flags, lower numbers take precedence over higher ones.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new NightstalkerDrakeSpecialAttackGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        this.goalSelector.addGoal(3, new BreedGoal(this, 1.0));
        // The follow goal starts when the owner is more than 12 blocks away and stops within 4.
        // The override keeps it off while guarding so the drake holds its post.
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this, 1.2, 12.0F, 4.0F) {
            @Override
            public boolean canUse() {
                return !isGuarding() && super.canUse();
            }
        });
        // This goal only acts when the drake is guarding, has no target, and is more than 3 blocks
        // from its post.
        this.goalSelector.addGoal(5, new ReturnToGuardPostGoal());
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return !isGuarding() && super.canUse();
            }
        });
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Tamed: defend and assist the owner. Wild: attack players on sight.
        // Guarding: attack hostile mobs that come near the post.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // The 10 is the random interval, meaning a search for a player happens about once every 10
        // ticks. Line of sight is required. The predicate stops all player targeting once the
        // drake is tame.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (entity, level) -> !this.isTame()));
        // Only Enemy mobs are targeted, and only by a drake that is both tamed and guarding.
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                (entity, level) -> this.isTame() && this.isGuarding() && entity instanceof Enemy));
    }

    /** Night-only spawns (biomes come from ModEntityTypes), at most MAX_DRAKES_PER_RADIUS nearby. */
    public static boolean checkNightstalkerDrakeSpawnRules(EntityType<NightstalkerDrakeEntity> type,
                                                           ServerLevelAccessor level,
                                                           EntitySpawnReason reason,
                                                           BlockPos pos,
                                                           RandomSource random) {
        // Spawning is refused in daylight, and also whenever the vanilla mob spawn rules fail.
        if (level.getLevel().isBrightOutside() || !Mob.checkMobSpawnRules(type, level, reason, pos, random)) {
            return false;
        }
        AABB nearbyArea = new AABB(pos).inflate(DRAKE_CAP_RADIUS);
        // With two drakes already in the box, 2 < 2 is false and the spawn is refused. With one
        // drake present, the spawn goes ahead.
        return level.getEntitiesOfClass(NightstalkerDrakeEntity.class, nearbyArea).size() < MAX_DRAKES_PER_RADIUS;
    }

    /** Kills made by a tamed drake (its own attacks or the mounted attacks of its rider) earn it XP. */
    public static void registerEvents() {
        // The damage source's entity is the drake both for its own melee hits and for mounted
        // impacts, because those use mobAttack(this). Each call to registerEvents adds another
        // listener, and each listener awards XP for every kill once more.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (damageSource.getEntity() instanceof NightstalkerDrakeEntity drake) {
                drake.registerKill(entity);
            }
        });
    }

    /**
     * A tamed drake levels like a player: each kill gives XP equal to the victim's max health,
     * and the XP between two Levels is the same as a player's ({@link PlayerData#LEVEL_XP_REQUIREMENTS}).
     */
    private void registerKill(LivingEntity victim) {
        // Wild drakes, and any call made on the client, gain nothing.
        if (!this.isTame() || !(this.level() instanceof ServerLevel serverLevel)) return;
        int level = MobTierTracker.getLevel(this.getUUID());
        // A drake at MAX_LEVEL stops collecting XP.
        if (level >= PlayerData.MAX_LEVEL) return;
        // For example, a victim with 20 max health gives 20 XP. A victim whose max health rounds
        // to 0 still gives 1 XP.
        this.drakeXp += Math.max(1, Math.round(victim.getMaxHealth()));
        // The thresholds are cumulative, so the difference between two neighbouring entries is the
        // XP needed for just the next Level.
        int needed = PlayerData.LEVEL_XP_REQUIREMENTS[level + 1] - PlayerData.LEVEL_XP_REQUIREMENTS[level];
        if (this.drakeXp < needed) return;
        // Surplus XP carries over, but a drake gains at most one Level per kill, even when the
        // surplus would cover the next step as well.
        this.drakeXp -= needed;
        MobScaler.applyScale(this, level + 1);
        serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                200, 1.0, 1.0, 1.0, 0.5);
        this.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F);
        if (this.getOwner() instanceof ServerPlayer owner) {
            // Only an owner who is a ServerPlayer receives the message, and §6 turns the text
            // gold.
            ModHud.show(owner, "§6Your Nightstalker Drake reached Level " + (level + 1) + "!", 60);
        }
    }

    /**
     * MobScaler leaves tamed drakes alone, so a tamed drake restores its own Level after a reload;
     * a hatchling starts at Level 1.
     */
    private void restoreLevel() {
        // Wild drakes skip this. Once MobTierTracker reports a Level for this UUID, the method
        // returns at once on every later tick.
        if (!this.isTame() || MobTierTracker.getLevel(this.getUUID()) > 0) return;
        // The health is read before scaling. A reloaded drake then keeps that health, capped at
        // the scaled maximum.
        float health = this.getHealth();
        // A savedLevel of 0, which covers hatchlings and saves without a DrakeLevel, gives Level
        // 1.
        MobScaler.applyScale(this, Math.max(1, this.savedLevel));
        if (this.savedLevel > 0) {
            this.setHealth(Math.min(health, this.getMaxHealth()));
        }
    }

    /**
     * Covers non-hostile animals other than drakes, villagers, and Denizens. Mounted impacts leave
     * these unhurt, while other drakes are not counted as passive and can be hit.
     */
    public static boolean isPassiveEntity(LivingEntity entity) {
        return (entity instanceof Animal && !(entity instanceof Enemy) && !(entity instanceof NightstalkerDrakeEntity))
                || entity instanceof Villager
                || entity instanceof DenizenEntity;
    }

    /** Scale of the drake's body (level scale and baby size); the rear part sizes itself by it. */
    public float getHitboxScale() {
        // For example, a level scale of 1.5 on a baby with an age scale of 0.5 gives 0.75.
        return this.getScale() * this.getAgeScale();
    }

    public boolean hasSaddle() {
        return this.entityData.get(DATA_SADDLED);
    }

    private boolean isGuarding() {
        return this.entityData.get(DATA_GUARDING);
    }

    private void setGuarding(boolean guarding, Player player) {
        this.entityData.set(DATA_GUARDING, guarding);
        // The post is the block the drake stands on when guarding is switched on, and it is
        // cleared when guarding is switched off.
        this.guardPos = guarding ? this.blockPosition() : null;
        // Stopping the current path keeps a follow path from carrying the drake away from its new
        // post.
        this.getNavigation().stop();
        ModHud.show(player, guarding ? "Your drake guards this place." : "Your drake follows you.", 40);
    }

    public void setHornAttacking(boolean attacking) {
        this.setSpecialAttack(attacking ? SpecialAttack.HORN : SpecialAttack.NONE);
    }

    public void setSlamAttacking(boolean attacking) {
        this.setSpecialAttack(attacking ? SpecialAttack.SLAM : SpecialAttack.NONE);
    }

    public void setTailWhipAttacking(boolean attacking) {
        this.setSpecialAttack(attacking ? SpecialAttack.TAIL_WHIP : SpecialAttack.NONE);
    }

    private void setSpecialAttack(SpecialAttack attack) {
        this.entityData.set(DATA_SPECIAL_ATTACK, attack.ordinal());
    }

    private SpecialAttack getSpecialAttack() {
        int idx = this.entityData.get(DATA_SPECIAL_ATTACK);
        SpecialAttack[] values = SpecialAttack.values();
        // Any index outside the enum falls back to NONE instead of throwing.
        return (idx >= 0 && idx < values.length) ? values[idx] : SpecialAttack.NONE;
    }

    private void setRoaring(boolean roaring) {
        this.entityData.set(DATA_ROARING, roaring);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // Raw and cooked porkchops both count, for taming, healing and breeding alike.
        return stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!this.isTame()) {
            // An untamed drake passes on anything that is not food, leaving the interaction to
            // other handlers.
            if (!this.isFood(held)) return InteractionResult.PASS;
            // Taming: one in three Pork wins it over.
            if (this.level() instanceof ServerLevel serverLevel) {
                // Only the server consumes the item and rolls for taming. The client returns
                // SUCCESS as well, but without touching the stack.
                this.usePlayerItem(player, hand, held);
                boolean tamed = this.random.nextInt(TAME_CHANCE_ONE_IN) == 0;
                if (tamed) {
                    this.tame(player);
                    // Clearing the target and the path makes a drake that was attacking the player
                    // stop at once.
                    this.setTarget(null);
                    this.getNavigation().stop();
                }
                // Hearts appear above the head on success and smoke on failure.
                serverLevel.sendParticles(tamed ? ParticleTypes.HEART : ParticleTypes.SMOKE,
                        this.getX(), this.getY() + this.getBbHeight(), this.getZ(), 10, 0.8, 0.5, 0.8, 0.0);
            }
            return InteractionResult.SUCCESS;
        }
        // The food check comes before the owner check, so any player can heal or breed a tamed
        // drake.
        if (this.isFood(held)) {
            // Pork heals a hurt drake; a healthy one is bred (vanilla Animal handling).
            if (this.getHealth() < this.getMaxHealth()) {
                if (!this.level().isClientSide()) {
                    this.usePlayerItem(player, hand, held);
                    this.heal(PORK_HEAL_AMOUNT);
                }
                return InteractionResult.SUCCESS;
            }
            // At full health, the vanilla Animal handling takes over, and that is where breeding
            // happens.
            return super.mobInteract(player, hand);
        }
        // Only the owner can saddle the drake, toggle its mode, or ride it.
        if (!this.isOwnedBy(player)) return InteractionResult.PASS;
        // Babies cannot be saddled, and a drake that already has a saddle refuses a second.
        if (held.is(Items.SADDLE) && !this.hasSaddle() && !this.isBaby()) {
            if (!this.level().isClientSide()) {
                this.entityData.set(DATA_SADDLED, true);
                this.usePlayerItem(player, hand, held);
            }
            return InteractionResult.SUCCESS;
        }
        // Sneaking (or no saddle): toggle Follow / Guard. Otherwise mount.
        if (player.isShiftKeyDown() || !this.hasSaddle() || this.isBaby()) {
            // The toggle runs only on the server, and the synced DATA_GUARDING flag then updates
            // the client.
            if (!this.level().isClientSide()) this.setGuarding(!this.isGuarding(), player);
            return InteractionResult.SUCCESS;
        }
        // Once the player is riding, getControllingPassenger gives them the steering.
        if (!this.level().isClientSide()) player.startRiding(this);
        return InteractionResult.SUCCESS;
    }

    // ── Riding ────────────────────────────────────────────────────────────

    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        // The player steers only when the drake is saddled and the player is the first passenger.
        // Otherwise the default controller applies.
        return this.hasSaddle() && this.getFirstPassenger() instanceof Player player ? player : super.getControllingPassenger();
    }

    @Override
    protected void tickRidden(Player player, Vec3 travelVector) {
        super.tickRidden(player, travelVector);
        // Body and head follow the rider's yaw on every tick, while the pitch is halved so the
        // drake tilts half as far as the rider looks.
        this.setYRot(player.getYRot());
        this.setXRot(player.getXRot() * 0.5F);
        this.setYBodyRot(this.getYRot());
        this.setYHeadRot(this.getYRot());
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        // Strafing is halved, and backward input is cut to a quarter, so a zza of -1 becomes
        // -0.25. Vertical input is always 0.
        float strafe = player.xxa * 0.5F;
        float forward = player.zza;
        if (forward <= 0.0F) forward *= 0.25F;
        return new Vec3(strafe, 0.0, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        // The speed is read from the config on every call, so a changed value applies without
        // re-mounting.
        return (float) AdventurerModConfig.INSTANCE.mounts.drakeRiddenSpeed;
    }

    /** Mounted-attack key: starts the selected attack if it is off cooldown. */
    public void tryPerformMountedAttack(ServerPlayer player) {
        // Only the controlling rider can attack, and a press while an attack is still playing is
        // ignored without any message.
        if (this.getControllingPassenger() != player || this.mountedAttackTicks > 0) return;
        MountedAttack attack = this.mountedAttack;
        if (this.tickCount < this.mountedReadyAtTick) {
            // This is a ceiling division into seconds: 21 ticks left gives (21 + 19) / 20 = 2 s,
            // and 1 to 20 ticks left give 1 s.
            int seconds = (this.mountedReadyAtTick - this.tickCount + 19) / 20;
            ModHud.show(player, "§7" + attack.label + " is recharging (" + seconds + "s)", 20);
            return;
        }
        this.activeMountedAttack = attack;
        this.mountedAttackTicks = attack.durationTicks;
        // The cooldown counts from the end of the attack. A SLAM started at tick 1000 plays until
        // tick 1020 and is ready again at tick 1220.
        this.mountedReadyAtTick = this.tickCount + attack.durationTicks + attack.cooldownTicks;
        switch (attack) {
            // Bite sets no special attack. Bumping the counter only triggers the client's mouth
            // animation.
            case BITE -> this.entityData.set(DATA_ATTACK_TICK, this.entityData.get(DATA_ATTACK_TICK) + 1);
            case HORN -> this.setHornAttacking(true);
            case SLAM -> this.setSlamAttacking(true);
            case TAIL_WHIP -> this.setTailWhipAttacking(true);
        }
        this.playSound(attack == MountedAttack.BITE ? SoundEvents.RAVAGER_ATTACK : ModSoundEvents.NIGHTSTALKER_DRAKE_ROAR,
                1.5F, this.getVoicePitch());
    }

    /** Cycle key: selects the next mounted attack. */
    public void cycleMountedAttackType(ServerPlayer player) {
        if (this.getControllingPassenger() != player) return;
        MountedAttack[] values = MountedAttack.values();
        // The selection wraps around, so TAIL_WHIP goes back to BITE.
        this.mountedAttack = values[(this.mountedAttack.ordinal() + 1) % values.length];
        ModHud.show(player, "Mounted attack: " + this.mountedAttack.label, 40);
    }

    private void tickMountedAttack(ServerLevel level) {
        if (this.mountedAttackTicks <= 0) return;
        // The counter is decremented before the impact test. A BITE (10 ticks, impact 5) therefore
        // lands when 5 ticks remain, and a SLAM (20, 17) lands when 3 remain.
        this.mountedAttackTicks--;
        MountedAttack attack = this.activeMountedAttack;
        if (attack.durationTicks - this.mountedAttackTicks == attack.impactTick) {
            this.applyMountedImpact(level, attack);
        }
        // Bite never set a special attack, so only the other three clear it, on the tick their
        // countdown reaches zero.
        if (this.mountedAttackTicks == 0 && attack != MountedAttack.BITE) {
            this.setSpecialAttack(SpecialAttack.NONE);
        }
    }

    /** Bite and horn hit what is in front of the drake; slam and tail whip hit all around it. */
    private void applyMountedImpact(ServerLevel level, MountedAttack attack) {
        boolean aoe = attack == MountedAttack.SLAM || attack == MountedAttack.TAIL_WHIP;
        double range = aoe ? MOUNTED_AOE_RADIUS : MOUNTED_FRONT_RANGE;
        // For example, a SLAM with a damage multiplier of 2 deals 22.5 × 2 = 45.
        float damage = (float) (attack.baseDamage * MobTierTracker.getDamageMultiplier(this.getUUID()));
        Vec3 origin = this.position();
        double yaw = Math.toRadians(this.getYRot());
        // This is the facing direction for Minecraft yaw: yaw 0 faces +z.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        LivingEntity owner = this.getOwner();
        // The search box is the bounding box inflated by the reach. It excludes the drake itself,
        // its owner, its riders, dead entities and passive entities. The next check trims the box
        // down to a sphere around the feet.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(range),
                e -> e != this && e != owner && e.isAlive() && !this.hasPassenger(e) && !isPassiveEntity(e))) {
            Vec3 offset = victim.position().subtract(origin);
            if (offset.lengthSqr() > range * range) continue;
            Vec3 flat = new Vec3(offset.x, 0.0, offset.z);
            // Since cos 60° = 0.5, front attacks skip victims more than 60° off the drake's
            // facing. A victim almost exactly at the centre, with a flat length under 0.01, counts
            // as in front.
            if (!aoe && flat.lengthSqr() > 1.0E-4 && flat.normalize().dot(forward) < 0.5) continue;
            // A refused hit applies no knockback or launch.
            if (!victim.hurtServer(level, this.damageSources().mobAttack(this), damage)) continue;
            if (attack == MountedAttack.HORN) {
                Vec3 motion = victim.getDeltaMovement();
                // The horizontal motion is kept and only the vertical speed is set.
                victim.setDeltaMovement(motion.x, HORN_LAUNCH_VELOCITY_Y, motion.z);
            } else if (aoe) {
                double len = flat.length();
                // This is the unit push direction pointing away from the centre. A victim standing
                // exactly at the centre is pushed along +x.
                double nx = len > 1.0E-4 ? flat.x / len : 1.0;
                double nz = len > 1.0E-4 ? flat.z / len : 0.0;
                victim.setDeltaMovement(victim.getDeltaMovement().add(
                        nx * AOE_KNOCKBACK_STRENGTH, AOE_KNOCKBACK_VERTICAL, nz * AOE_KNOCKBACK_STRENGTH));
            }
            // Each victim that was hit has its accumulated fall distance cleared.
            victim.resetFallDistance();
        }
        // Area-attack effects appear at the drake's feet, and front-attack effects one body width
        // ahead of it.
        Vec3 fx = aoe ? origin : origin.add(forward.scale(this.getBbWidth()));
        level.sendParticles(attack == MountedAttack.SLAM ? ParticleTypes.EXPLOSION_EMITTER
                        : attack == MountedAttack.TAIL_WHIP ? ParticleTypes.SWEEP_ATTACK : ParticleTypes.CRIT,
                fx.x, fx.y + 0.5, fx.z, aoe ? 1 : 10, 0.5, 0.5, 0.5, 0.0);
        // Passing a null player lets every nearby player hear the sound. Area attacks play at a
        // lower pitch.
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.0F, aoe ? 0.7F : 1.0F);
    }

    // ── Combat, sounds, drops, breeding ──────────────────────────────────

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Its own rider cannot hurt it (e.g. by striking the rear body while fighting).
        Entity attacker = source.getEntity();
        // This rejects the damage before any further handling. It applies to any damage whose
        // source entity rides this drake, not only to melee hits.
        if (attacker != null && this.hasPassenger(attacker)) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The counter is bumped only when the hit lands, so the mouth animation plays on hits and
        // not on misses.
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            this.entityData.set(DATA_ATTACK_TICK, this.entityData.get(DATA_ATTACK_TICK) + 1);
            this.playSound(SoundEvents.RAVAGER_ATTACK, 1.0F, this.getVoicePitch());
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSoundEvents.NIGHTSTALKER_DRAKE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSoundEvents.NIGHTSTALKER_DRAKE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSoundEvents.NIGHTSTALKER_DRAKE_DEATH;
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return DEATH_XP;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        // The saddle drops whether the drake is an adult or a baby.
        if (this.hasSaddle()) {
            this.spawnAtLocation(level, new ItemStack(Items.SADDLE));
        }
        // A baby drops nothing more than the saddle and whatever the superclass drops.
        if (this.isBaby()) return;
        // Scales drop in a stack of 2 to 5, and beef in a stack of 4 to 9.
        this.spawnAtLocation(level, new ItemStack(ModItems.DRAKE_SCALE, 2 + this.random.nextInt(4)));
        this.spawnAtLocation(level, new ItemStack(ModItems.DRAKE_BEEF, 4 + this.random.nextInt(6)));
        if (this.random.nextFloat() < CLAW_DROP_CHANCE) {
            this.spawnAtLocation(level, new ItemStack(ModItems.DRAKE_CLAW));
        }
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return ModEntityTypes.NIGHTSTALKER_DRAKE.create(level, EntitySpawnReason.BREEDING);
    }

    /** Drakes lay an egg instead of giving birth; the placed egg hatches (NightstalkerDrakeEggBlock). */
    @Override
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        // Runs the vanilla breeding bookkeeping for both parents with no child entity, then drops
        // an egg item at this drake.
        this.finalizeSpawnChildFromBreeding(level, partner, null);
        this.spawnAtLocation(level, new ItemStack(ModItems.NIGHTSTALKER_DRAKE_EGG));
        this.playSound(SoundEvents.SNIFFER_EGG_PLOP, 1.0F, 0.8F);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Tamed drakes are never removed for being far from players.
        return !this.isTame();
    }

    /** On Peaceful a wild drake is discarded outright. */
    @Override
    public void checkDespawn() {
        // On Peaceful, tamed drakes stay and go through the normal despawn check.
        if (!this.isTame() && this.level().getDifficulty() == Difficulty.PEACEFUL) {
            this.discard();
            return;
        }
        super.checkDespawn();
    }

    // ── Ticking and animation ────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            this.setupAnimationStates();
            if (this.attackMouthAnimationState.isStarted()
                    && this.tickCount - this.attackMouthStartTick >= ATTACK_MOUTH_ANIMATION_TICKS) {
                // The mouth animation has no synced end, so the client stops it 15 ticks after it
                // started.
                this.attackMouthAnimationState.stop();
            }
        } else if (this.level() instanceof ServerLevel serverLevel) {
            this.restoreLevel();
            // The rider steers and picks the fights.
            if (this.getControllingPassenger() != null) this.setTarget(null);
            LivingEntity target = this.getTarget();
            // The leash compares squared distance to the centre of the post block: beyond 16
            // blocks, which is a squared distance of 256, the target is dropped.
            if (target != null && this.guardPos != null && this.isGuarding()
                    && target.distanceToSqr(this.guardPos.getX() + 0.5, this.guardPos.getY(), this.guardPos.getZ() + 0.5) > GUARD_RADIUS * GUARD_RADIUS) {
                this.setTarget(null);
                target = null;
            }
            // Synced so the client can choose between the run and walk animations.
            this.entityData.set(DATA_CHASING, target != null);
            // The roar sees the target only after the rider and leash checks have cleared it, so a
            // ridden drake or one held by its post does not roar at a dropped target.
            this.tickRoar(target);
            this.tickMountedAttack(serverLevel);
            this.tickRearPart(serverLevel);
        }
    }

    /** A wild drake roars when it picks a new target. */
    private void tickRoar(LivingEntity target) {
        // A roar happens only for a wild drake, only when the target differs from the previous
        // tick's target, and only once the cooldown has passed.
        if (target != null && target != this.lastTarget && !this.isTame() && this.tickCount >= this.roarReadyAtTick) {
            this.setRoaring(true);
            this.roarTicks = ROAR_DURATION_TICKS;
            this.roarReadyAtTick = this.tickCount + ROAR_COOLDOWN_TICKS;
            this.playSound(ModSoundEvents.NIGHTSTALKER_DRAKE_ROAR, 3.0F, this.getVoicePitch());
        }
        // This is updated on every tick, even during the cooldown or when the drake is tamed. A
        // target picked during the cooldown is therefore never roared at later.
        this.lastTarget = target;
        // The pre-decrement clears roaring on the tick the count reaches zero, 40 ticks after the
        // roar started.
        if (this.roarTicks > 0 && --this.roarTicks == 0) {
            this.setRoaring(false);
        }
    }

    /** Keeps the rear hitbox entity alive and placed behind the body. */
    private void tickRearPart(ServerLevel level) {
        if (this.rearPart == null || this.rearPart.isRemoved()) {
            this.rearPart = ModEntityTypes.NIGHTSTALKER_DRAKE_REAR_PART.create(level, EntitySpawnReason.TRIGGERED);
            // If creation fails, this tick is skipped and creation is tried again on the next
            // tick.
            if (this.rearPart == null) return;
            this.rearPart.setParent(this);
            level.addFreshEntity(this.rearPart);
            this.rearPartScale = -1.0F;
        }
        float scale = this.getHitboxScale();
        if (scale != this.rearPartScale) {
            this.rearPartScale = scale;
            // The rear part is re-sized only when the scale actually changes.
            this.rearPart.refreshDimensions();
        }
        // Half the body width plus half the scaled rear width places the two boxes edge to edge.
        double back = (this.getBbWidth() + NightstalkerDrakeRearPart.REAR_HITBOX_WIDTH * scale) * 0.5;
        double yaw = Math.toRadians(this.yBodyRot);
        // The rear part sits opposite the facing direction: at body yaw 0 the drake faces +z, so
        // the rear goes to -z.
        this.rearPart.setPos(this.getX() + Math.sin(yaw) * back, this.getY(), this.getZ() - Math.cos(yaw) * back);
        this.rearPart.setYRot(this.yBodyRot);
    }

    private void setupAnimationStates() {
        // A squared threshold of 1e-4 means a horizontal speed of 0.01 blocks per tick.
        boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
        boolean chasing = this.entityData.get(DATA_CHASING);
        this.walkAnimationState.animateWhen(moving, this.tickCount);
        // The walk state is also true while running, so both states can be active at once.
        this.runAnimationState.animateWhen(moving && chasing, this.tickCount);
        // isGuarding reads the synced flag, so it gives the right answer on the client.
        this.sitIdleAnimationState.animateWhen(!moving && !chasing && this.isGuarding(), this.tickCount);
        this.idleAnimationState.animateWhen(!moving, this.tickCount);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (!this.level().isClientSide()) {
            return;
        }
        if (DATA_ROARING.equals(key)) {
            this.roarAnimationState.animateWhen(this.entityData.get(DATA_ROARING), this.tickCount);
        } else if (DATA_ATTACK_TICK.equals(key)) {
            this.attackMouthAnimationState.start(this.tickCount);
            this.attackMouthStartTick = this.tickCount;
        } else if (DATA_SPECIAL_ATTACK.equals(key)) {
            SpecialAttack active = this.getSpecialAttack();
            this.attackHornAnimationState.animateWhen(active == SpecialAttack.HORN, this.tickCount);
            this.slamAnimationState.animateWhen(active == SpecialAttack.SLAM, this.tickCount);
            this.tailWhipAnimationState.animateWhen(active == SpecialAttack.TAIL_WHIP, this.tickCount);
        }
    }

    // ── Save data ─────────────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Saddled", this.hasSaddle());
        output.putBoolean("Guarding", this.isGuarding());
        if (this.guardPos != null) {
            output.putLong("GuardPos", this.guardPos.asLong());
        }
        // Writing the larger of the two values means that saving before restoreLevel has run does
        // not lose the Level read on load.
        output.putInt("DrakeLevel", Math.max(this.savedLevel, MobTierTracker.getLevel(this.getUUID())));
        output.putInt("DrakeXp", this.drakeXp);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_SADDLED, input.getBooleanOr("Saddled", false));
        this.entityData.set(DATA_GUARDING, input.getBooleanOr("Guarding", false));
        // A save without a GuardPos falls back to the current block. A drake that is not guarding
        // gets no post.
        this.guardPos = this.isGuarding() ? BlockPos.of(input.getLongOr("GuardPos", this.blockPosition().asLong())) : null;
        // An absent value gives 0, which restoreLevel treats as Level 1.
        this.savedLevel = input.getIntOr("DrakeLevel", 0);
        this.drakeXp = input.getIntOr("DrakeXp", 0);
    }

    /** In Guard mode, walks back to the guarded spot when it has no target and has drifted away. */
    private class ReturnToGuardPostGoal extends Goal {
        ReturnToGuardPostGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            BlockPos post = guardPos;
            // A squared distance of 9.0 means the goal starts only when the drake is more than 3
            // blocks from the post's centre.
            return isGuarding() && post != null && getTarget() == null
                    && distanceToSqr(post.getX() + 0.5, post.getY(), post.getZ() + 0.5) > 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal stops once the drake is within range, has a target, stops guarding, or
            // finishes its path.
            return this.canUse() && !getNavigation().isDone();
        }

        @Override
        public void start() {
            // The path is computed only at start. If the drake is still far away when the path
            // ends, canUse starts the goal again.
            getNavigation().moveTo(guardPos.getX() + 0.5, guardPos.getY(), guardPos.getZ() + 0.5, 1.0);
        }
    }
}
