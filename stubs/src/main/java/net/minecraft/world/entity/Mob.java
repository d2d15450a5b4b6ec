// Stand-in for Minecraft's Mob: a living entity with goals run by priority on its tick, a target and drop chances, saved with its equipment.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    private static final Codec<EquipmentSlot> SLOT = Codec.STRING.xmap(EquipmentSlot::valueOf, EquipmentSlot::name);
    private static final Codec<Map<EquipmentSlot, ItemStack>> EQUIPMENT = Codec.unboundedMap(SLOT, ItemStack.CODEC);
    private static final Codec<Map<EquipmentSlot, Float>> DROP_CHANCES = Codec.unboundedMap(SLOT, Codec.FLOAT);
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl = new MoveControl(this);
    protected LookControl lookControl = new LookControl(this);
    protected PathNavigation navigation = new PathNavigation(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** The usual spawn rule: not on Peaceful for monsters; here any place passes. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // In this stub any place passes. The game's rule, outside of spawners, also needs a block
        // below the mob that mobs may spawn on.
        return true;
    }

    protected void registerGoals() {
    }

    /** As the game saves a mob: its equipment and its drop chances, by slot. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!getItemBySlot(slot).isEmpty()) {
                equipment.put(slot, getItemBySlot(slot));
            }
        }
        output.store("equipment", EQUIPMENT, equipment);
        output.store("drop_chances", DROP_CHANCES, dropChances);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("equipment", EQUIPMENT).ifPresent(equipment -> equipment.forEach(this::setItemSlot));
        input.read("drop_chances", DROP_CHANCES).ifPresent(dropChances::putAll);
    }

    /** Each server tick before it moves: targets, goals, navigation, then the move and look controls. */
    @Override
    protected void serverAiStep() {
        // The game's mob also ticks its sensing first and its jump control last. This stub ticks
        // only the two selectors, the navigation, and the move and look controls.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }

    /** A mob walks forward at the speed its move control sets. */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        zza = speed;
    }

    /** Called once when the mob is spawned fresh (not when loaded). */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Returns the group data unchanged. The game's version also gives the mob a random
        // follow-range bonus and sometimes makes it left-handed.
        return groupData;
    }

    /**
     * Empty in this stub, so a mob never despawns. The game's version removes mobs that are far
     * from players, and on Peaceful.
     */
    public void checkDespawn() {
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /**
     * As the game's: each equipped item drops with its slot's chance (the game's 0.085 unless set) when a player killed
     * or the chance is over 1 (then whole; otherwise it comes out worn by a random amount).
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0f) && random.nextFloat() < chance) {
                if (chance <= 1.0f && stack.isDamageableItem()) {
                    stack.setDamageValue(stack.getMaxDamage() - random.nextInt(1 + random.nextInt(Math.max(stack.getMaxDamage() - 3, 1))));
                }
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    /** A melee hit: the target takes this mob's attack damage. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only deals the damage. The game's version also applies knockback and the weapon's
        // enchantment effects.
        return target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    protected AABB getAttackBoundingBox(double horizontalExpansion) {
        return getBoundingBox().inflate(horizontalExpansion, 0.0, horizontalExpansion);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getAttackBoundingBox(0.8).intersects(entity.getBoundingBox());
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, net.minecraft.world.phys.Vec3 location) {
        return mobInteract(player, hand);
    }
}
