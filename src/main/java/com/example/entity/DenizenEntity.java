package com.example.entity;

import com.example.AdvancementUtil;
import com.example.DenizenShopStock;
import com.example.config.AdventurerModConfig;
import com.example.menu.DenizenShopMenu;
import com.example.mobs.DenizenFleeFromPlayerGoal;
import com.example.mobs.DenizenSpellAttackGoal;
import com.example.mobs.DenizenStareAtPlayerGoal;
import com.example.mobs.MobScaler;
import com.example.sound.ModSoundEvents;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class DenizenEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> DATA_HAIR_COLOR =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PONYTAIL_BASE_COLOR =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_EYES_COLOR =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TORSO_COLOR =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HIPS_COLOR =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SPAWN_LEVEL =
            SynchedEntityData.defineId(DenizenEntity.class, EntityDataSerializers.INT);

    public static final int MIN_SPAWN_LEVEL = 2;
    public static final int MAX_SPAWN_LEVEL = 12;
    public static final int MAX_LEVEL = 15;

    // Progress toward the next level's kill requirement. Each qualifying kill by
    // this Denizen increments this counter; when it crosses the next level's
    // threshold, we level up and subtract the threshold (carrying any overflow forward).
    private int killProgress = 0;
    // A victim's max health must exceed this for the kill to count toward leveling.
    private static final double MIN_VICTIM_MAX_HEALTH_FOR_KILL_CREDIT = 10.0;
    // Kills needed to advance FROM spawnLevel=i TO spawnLevel=i+1.
    // The first entries are a fixed spec; the remaining entries grow by ×1.2
    // from the last spec value.
    private static final int[] KILLS_TO_NEXT_LEVEL = buildKillTable();

    /**
     * Entries 8 to 14 compound from 400 using the unrounded running value, giving 480, 576, 691,
     * 829, 995, 1194 and 1433. Only each stored value is rounded, so rounding error never
     * accumulates.
     */
    private static int[] buildKillTable() {
        int[] spec = { 5, 10, 20, 40, 100, 200, 300, 400 };
        // Length MAX_LEVEL gives indices 0 to 14, and every read is guarded by spawnLevel <
        // MAX_LEVEL.
        int[] table = new int[MAX_LEVEL];
        System.arraycopy(spec, 0, table, 0, spec.length);
        double running = spec[spec.length - 1];
        for (int i = spec.length; i < MAX_LEVEL; i++) {
            running *= 1.2;
            table[i] = (int) Math.round(running);
        }
        return table;
    }

    public int getKillProgress() {
        return killProgress;
    }

    // Returns the kill count needed to advance from current spawnLevel to the next.
    // Returns -1 if already at MAX_LEVEL (no further leveling).
    public int getKillsRequiredForNextLevel() {
        // A Denizen at level 2 needs table[2] = 20 kills, and one at level 14 needs 1433.
        int level = getSpawnLevel();
        return level >= MAX_LEVEL ? -1 : KILLS_TO_NEXT_LEVEL[level];
    }

    // Attempt to credit a kill to this Denizen. Called from the AFTER_DEATH
    // listener. Only counted for trusted Denizens and when the victim's max
    // health is above MIN_VICTIM_MAX_HEALTH_FOR_KILL_CREDIT.
    private void registerKill(LivingEntity victim) {
        // Untrusted Denizens and those already at MAX_LEVEL gain nothing, so killProgress stays
        // frozen instead of growing past the cap.
        if (!trusted) return;
        if (getSpawnLevel() >= MAX_LEVEL) return;
        AttributeInstance victimMaxHealthAttr = victim.getAttribute(Attributes.MAX_HEALTH);
        // A victim without a max-health attribute is treated as 20, which clears the 10.0 bar and
        // counts.
        double victimMaxHealth = victimMaxHealthAttr != null
                ? victimMaxHealthAttr.getValue()
                : 20.0;
        if (victimMaxHealth <= MIN_VICTIM_MAX_HEALTH_FOR_KILL_CREDIT) return;
        killProgress++;
        boolean leveledUp = false;
        // This is a loop so that a killProgress loaded from save that spans several thresholds
        // levels up repeatedly. The level check comes first so the table index never reaches
        // MAX_LEVEL.
        while (getSpawnLevel() < MAX_LEVEL && killProgress >= KILLS_TO_NEXT_LEVEL[getSpawnLevel()]) {
            killProgress -= KILLS_TO_NEXT_LEVEL[getSpawnLevel()];
            int newLevel = getSpawnLevel() + 1;
            // This is written before the next loop check, which reads the new level to pick the
            // next threshold.
            this.entityData.set(DATA_SPAWN_LEVEL, newLevel);
            // Re-apply scaling for each new level.
            if (level() instanceof ServerLevel) {
                MobScaler.applyScale(this, newLevel);
            }
            leveledUp = true;
        }
        // The effects play once per kill, even if several levels were gained.
        if (leveledUp) {
            if (level() instanceof ServerLevel serverLevel) {
                double x = getX();
                double y = getY();
                double z = getZ();
                // Two big bursts: enchantment glyphs and totem-of-undying pings,
                // both centered on the Denizen at chest height with a 1×1×1 spread.
                serverLevel.sendParticles(
                        ParticleTypes.ENCHANT, x, y + 1.0, z,
                        1000, 1.0, 1.0, 1.0, 1.0);
                serverLevel.sendParticles(
                        ParticleTypes.TOTEM_OF_UNDYING, x, y + 1.0, z,
                        1000, 1.0, 1.0, 1.0, 1.0);
            }
            // Audible level-up cue.
            playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F);
        }
    }

    public static void registerEvents() {
        // Register this once during mod setup, because each call adds another listener that would
        // credit every kill again. AFTER_DEATH fires for every living entity, so the Denizen check
        // does the filtering.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // Credit the kill when the damage source's entity is a Denizen.
            Entity sourceEntity = damageSource.getEntity();
            if (sourceEntity instanceof DenizenEntity denizen) {
                denizen.registerKill(entity);
            }
        });
    }

    private boolean trusted = false;

    public static final float FLEE_DISTANCE = 3.0F;
    public static final float STARE_DISTANCE = 10.0F;

    private List<ItemStack> shopStock = new ArrayList<>();

    // Game-time window between automatic restocks: 14 days
    // (1 day = 24000 ticks, so 14 days = 336000 ticks).
    public static final long RESTOCK_INTERVAL_TICKS = 14L * 24000L;
    private long lastRestockGameTime;

    /**
     * This starts at -200 so that a first trade at game time 0 already clears the 200-tick
     * cooldown.
     */
    private long lastTradeSoundGameTime = -200;
    public static final long BEGIN_TRADE_SOUND_COOLDOWN_TICKS = 200;

    // Chance to play the attack voice line after a landed melee hit.
    public static final float AMBIENT_ATTACK_SOUND_CHANCE = 0.15F;

    public final AnimationState walkAnimationState = new AnimationState();

    private boolean trading = false;

    // Captured when trading begins; prevents the Denizen from walking while the
    // trade screen is open. tick() snaps it back to this point if it drifts.
    private Vec3 tradeAnchor = null;

    // Probability that a rolled color is a near-black one (low saturation,
    // very low brightness).
    private static final float DARK_CHANCE = 0.15F;

    public boolean isTrading() {
        return trading;
    }

    // Sets the trading state and manages the navigation lockout. While trading,
    // MOVE flag is disabled so no goal can start a path. Any path currently in
    // progress is stopped immediately. The trade anchor is only captured on the server.
    public void setTrading(boolean trading) {
        this.trading = trading;
        if (!level().isClientSide()) {
            if (trading) {
                this.goalSelector.disableControlFlag(Goal.Flag.MOVE);
                this.getNavigation().stop();
                tradeAnchor = this.position();
            } else {
                this.goalSelector.enableControlFlag(Goal.Flag.MOVE);
                tradeAnchor = null;
            }
        }
    }

    public DenizenEntity(EntityType<? extends DenizenEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // The squared threshold 0.0025 means a horizontal speed above 0.05 blocks per tick.
            boolean reallyWalking = this.walkAnimation.isMoving() && this.getDeltaMovement().horizontalDistanceSqr() > 0.0025;
            if (reallyWalking) {
                this.walkAnimationState.startIfStopped(this.tickCount);
            } else {
                this.walkAnimationState.stop();
            }
        } else if (level() instanceof ServerLevel serverLevel) {
            // While trading the Denizen is anchored: stop the navigator every tick
            // and snap back if anything has nudged it off the trade position.
            if (trading && tradeAnchor != null) {
                this.getNavigation().stop();
                // Only X and Z are pinned, and Y is left free so falling and stepping still move
                // the Denizen vertically.
                if (this.getX() != tradeAnchor.x || this.getZ() != tradeAnchor.z) {
                    this.setPos(tradeAnchor.x, this.getY(), tradeAnchor.z);
                }
            }
            // This runs every server tick, including while a trade is open.
            maybeRestock(serverLevel);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return this.random.nextBoolean() ? ModSoundEvents.DENIZEN_AMBIENT_1 : ModSoundEvents.DENIZEN_AMBIENT_2;
    }

    @Override
    public int getAmbientSoundInterval() {
        // The interval ranges from 1200 to 3599 ticks.
        return 1200 + this.random.nextInt(2400);
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSoundEvents.DENIZEN_HURT;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean landed = super.doHurtTarget(level, target);
        // This is rolled only after a hit actually lands, so misses never play the voice line.
        if (landed && this.random.nextFloat() < AMBIENT_ATTACK_SOUND_CHANCE) {
            this.playSound(ModSoundEvents.DENIZEN_AMBIENT_ATTACK, 1f, this.getVoicePitch());
        }
        return landed;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults are also the fallbacks in readAdditionalSaveData, so keep the two in
        // step.
        builder.define(DATA_HAIR_COLOR, 0xFFFFFF);
        builder.define(DATA_PONYTAIL_BASE_COLOR, 0xFFFFFF);
        builder.define(DATA_EYES_COLOR, 0xFFFFFF);
        builder.define(DATA_TORSO_COLOR, 0xFFFFFF);
        builder.define(DATA_HIPS_COLOR, 0xFFFFFF);
        builder.define(DATA_SPAWN_LEVEL, MIN_SPAWN_LEVEL);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so the spell attack at 1 outranks fleeing at 2.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new DenizenSpellAttackGoal(this));
        this.goalSelector.addGoal(2, new DenizenFleeFromPlayerGoal(this));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(4, new DenizenStareAtPlayerGoal(this));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8f));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Fight back when hit.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, new Class[0]));
        // Always target Minotaurs on sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, MinotaurEntity.class, true));
        // Auto-aggro any other monster in sight. Creepers are excluded.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                (entity, level) -> !(entity instanceof Creeper)));
    }

    // Roll all five body-part colors, the spawn level and the bargain modifier at
    // spawn, and roll the initial shop stock.
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                   EntitySpawnReason spawnReason,
                                                   @Nullable SpawnGroupData spawnGroupData) {
        RandomSource random = this.random;
        this.entityData.set(DATA_HAIR_COLOR, randomPleasantColor(random));
        this.entityData.set(DATA_PONYTAIL_BASE_COLOR, randomPleasantColor(random));
        this.entityData.set(DATA_EYES_COLOR, randomPleasantColor(random));
        this.entityData.set(DATA_TORSO_COLOR, randomPleasantColor(random));
        this.entityData.set(DATA_HIPS_COLOR, randomPleasantColor(random));
        // nextInt(11) yields 0 to 10, so spawnLevel is 2 to 12 inclusive.
        int spawnLevel = MIN_SPAWN_LEVEL + random.nextInt(MAX_SPAWN_LEVEL - MIN_SPAWN_LEVEL + 1);
        this.entityData.set(DATA_SPAWN_LEVEL, spawnLevel);
        // This is uniform in [-0.15, 0.15), which puts the sell multiplier between 0.85 and 1.15
        // and the buy multiplier between 1.15 and 0.85.
        this.bargainModifier = MIN_BARGAIN_MODIFIER + random.nextFloat() * (MAX_BARGAIN_MODIFIER - MIN_BARGAIN_MODIFIER);
        this.shopStock = DenizenShopStock.roll(random, level.getLevel());
        // The restock clock starts at spawn, so the first reroll comes 336000 ticks later.
        this.lastRestockGameTime = level.getLevel().getGameTime();
        return super.finalizeSpawn(level, difficulty, spawnReason, spawnGroupData);
    }

    // Random hue with fairly saturated, bright values. With probability
    // {@code DARK_CHANCE} the color is rolled near-black instead.
    private static int randomPleasantColor(RandomSource random) {
        // The hue is drawn before the dark roll, so both branches use the first random value as
        // hue.
        float hue = random.nextFloat();
        if (random.nextFloat() < DARK_CHANCE) {
            // In the dark branch, saturation is in [0, 0.3) and brightness is in [0.03, 0.15).
            float darkSaturation = random.nextFloat() * 0.3f;
            float darkBrightness = 0.03f + random.nextFloat() * 0.12f;
            // HSBtoRGB sets alpha to 0xFF, and the mask keeps only the 24-bit RGB to match the
            // 0xFFFFFF defaults.
            return Color.HSBtoRGB(hue, darkSaturation, darkBrightness) & 0xFFFFFF;
        }
        // In the bright branch, saturation is in [0.55, 0.70) and brightness is in [0.85, 1.0).
        float saturation = 0.55f + random.nextFloat() * 0.15f;
        float brightness = 0.85f + random.nextFloat() * 0.15f;
        return Color.HSBtoRGB(hue, saturation, brightness) & 0xFFFFFF;
    }

    public int getHairColor() {
        return this.entityData.get(DATA_HAIR_COLOR);
    }

    public int getPonytailBaseColor() {
        return this.entityData.get(DATA_PONYTAIL_BASE_COLOR);
    }

    public int getEyesColor() {
        return this.entityData.get(DATA_EYES_COLOR);
    }

    public int getTorsoColor() {
        return this.entityData.get(DATA_TORSO_COLOR);
    }

    public int getHipsColor() {
        return this.entityData.get(DATA_HIPS_COLOR);
    }

    public int getSpawnLevel() {
        return this.entityData.get(DATA_SPAWN_LEVEL);
    }

    // The bargain modifier raises the sell multiplier and lowers the buy
    // multiplier by the same amount; the buy multiplier never drops below 0.1.
    public static final float MIN_BARGAIN_MODIFIER = -0.15f;
    public static final float MAX_BARGAIN_MODIFIER = 0.15f;
    private static final float STOCK_CHARGE_BASE = 1.0f;
    private float bargainModifier;

    public float getSellPriceMultiplier() {
        return STOCK_CHARGE_BASE * (1.0f + bargainModifier);
    }

    public float getBuyPriceMultiplier() {
        // Rolled modifiers never exceed 0.15, so the 0.1 floor binds only for a stored modifier
        // above 0.9.
        return Math.max(0.1f, STOCK_CHARGE_BASE - bargainModifier);
    }

    public boolean isTrusted() {
        return trusted;
    }

    /**
     * This returns the live list, which maybeRestock mutates in place, so callers holding it see
     * rerolled stock.
     */
    public List<ItemStack> getShopStock() {
        return shopStock;
    }

    // Rerolls the shop stock once RESTOCK_INTERVAL_TICKS have passed since the last restock.
    private void maybeRestock(ServerLevel serverLevel) {
        long now = serverLevel.getGameTime();
        // A LastRestockGameTime missing from save loads as 0, so such a Denizen rerolls on its
        // first tick once game time has passed 336000.
        if (now - lastRestockGameTime < RESTOCK_INTERVAL_TICKS) return;
        List<ItemStack> freshStock = DenizenShopStock.roll(this.random, serverLevel);
        // The list is cleared and refilled rather than replaced, so existing references to it stay
        // valid.
        shopStock.clear();
        shopStock.addAll(freshStock);
        lastRestockGameTime = now;
    }

    // Untrusted Denizens can be won over with a bee-food item; trusted ones open the shop.
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!trusted) {
            // Any item in the bee-food tag works. The client returns SUCCESS as well, but only the
            // server sets trusted.
            if (held.is(ItemTags.BEE_FOOD)) {
                if (!level().isClientSide() && level() instanceof ServerLevel serverLevel) {
                    trusted = true;
                    // Players in instabuild (creative) mode keep the item.
                    if (!player.getAbilities().instabuild) held.shrink(1);
                    serverLevel.sendParticles(ParticleTypes.HEART,
                            this.getX(), this.getY(1.0) + 0.5, this.getZ(),
                            7, 0.3, 0.3, 0.3, 0.0);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Only the sound is throttled, and the shop still opens on every interaction.
            maybePlayBeginTradeSound();
            DenizenShopMenu.openFor(serverPlayer, this);
            AdvancementUtil.grant(serverPlayer, "denizen_trade_advancement");
        }
        return InteractionResult.SUCCESS;
    }

    private void maybePlayBeginTradeSound() {
        if (level() instanceof ServerLevel serverLevel) {
            long now = serverLevel.getGameTime();
            if (now - lastTradeSoundGameTime < BEGIN_TRADE_SOUND_COOLDOWN_TICKS) {
                return;
            } else {
                lastTradeSoundGameTime = now;
            }
        } else {
            return;
        }
        this.playSound(ModSoundEvents.DENIZEN_BEGIN_TRADE, 1f, this.getVoicePitch());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // These keys must match the ones read in readAdditionalSaveData.
        output.putInt("HairColor", getHairColor());
        output.putInt("PonytailBaseColor", getPonytailBaseColor());
        output.putInt("EyesColor", getEyesColor());
        output.putInt("TorsoColor", getTorsoColor());
        output.putInt("HipsColor", getHipsColor());
        output.putInt("SpawnLevel", getSpawnLevel());
        output.putInt("KillProgress", killProgress);
        output.putFloat("BargainModifier", bargainModifier);
        output.putBoolean("Trusted", trusted);
        output.putLong("LastRestockGameTime", lastRestockGameTime);
        output.store("ShopStock", ItemContainerContents.CODEC, ItemContainerContents.fromItems(shopStock));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_HAIR_COLOR, input.getIntOr("HairColor", 0xFFFFFF));
        this.entityData.set(DATA_PONYTAIL_BASE_COLOR, input.getIntOr("PonytailBaseColor", 0xFFFFFF));
        this.entityData.set(DATA_EYES_COLOR, input.getIntOr("EyesColor", 0xFFFFFF));
        this.entityData.set(DATA_TORSO_COLOR, input.getIntOr("TorsoColor", 0xFFFFFF));
        this.entityData.set(DATA_HIPS_COLOR, input.getIntOr("HipsColor", 0xFFFFFF));
        this.entityData.set(DATA_SPAWN_LEVEL, input.getIntOr("SpawnLevel", MIN_SPAWN_LEVEL));
        this.killProgress = input.getIntOr("KillProgress", 0);
        // A missing modifier loads as 0, which gives neutral 1.0 multipliers for both sell and
        // buy.
        this.bargainModifier = input.getFloatOr("BargainModifier", 0.0f);
        this.trusted = input.getBooleanOr("Trusted", false);
        this.lastRestockGameTime = input.getLongOr("LastRestockGameTime", 0);
        // A fresh list replaces the old one, so references from earlier getShopStock calls no
        // longer track this Denizen's stock.
        this.shopStock = new ArrayList<>();
        input.read("ShopStock", ItemContainerContents.CODEC).ifPresent(contents -> contents.allItemsCopyStream().forEach(this.shopStock::add));
    }

    @Override
    public boolean isPersistenceRequired() {
        // Always returning true means Denizens never despawn naturally, so trust, level and stock
        // persist.
        return true;
    }

    // Gate the standard checkMobSpawnRules with a denizenWildSpawnChance roll.
    public static boolean checkDenizenSpawnRules(EntityType<DenizenEntity> type, ServerLevelAccessor level,
                                                  EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        // nextFloat is in [0, 1), so a chance of 0 never spawns, and a chance of 1 or more always
        // passes on to the standard rules. The cheap roll runs first.
        if (random.nextFloat() >= AdventurerModConfig.INSTANCE.spawnRates.denizenWildSpawnChance) return false;
        return Mob.checkMobSpawnRules(type, level, spawnReason, pos, random);
    }
}
