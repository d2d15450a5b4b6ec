/*
 * Scales mobs to the levels of nearby players and layers extra traits on top. When a hostile mob
 * loads near a player, the load handler in register() rolls a level and applies attribute
 * modifiers through applyScale. It then rolls gear, a power, mutant and General status and spell
 * goals, recording the results in MobTierTracker by UUID. Other handlers read that shared tracker
 * state: arrows copy their owner's damage ratio, hits apply Burner or Frozen effects, and kills
 * grant bonus XP, General drops and killer level-ups. Two server-tick handlers drive Wither
 * skeleton summons and the nightly Endermen Army, and a loot-table hook appends crystal, bundle,
 * brooch and coin pools to mob loot.
 */
package com.example.mobs;

import com.example.ModDataComponents;
import com.example.ModItems;
import com.example.OldBundleItem;
import com.example.PlayerDataManager;
import com.example.RollBroochFunction;
import com.example.config.AdventurerModConfig;
import com.example.entity.DenizenEntity;
import com.example.entity.GoldenCreeperEntity;
import com.example.entity.MinotaurEntity;
import com.example.entity.NightstalkerDrakeEntity;
import com.example.network.MobLevelSyncHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.AlternativesEntry;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/**
 * All members are static; the synchronized UUID sets here and the MobTierTracker entries are the
 * state that the event handlers registered in register() share with one another.
 */
public class MobScaler {

    // ── Attribute modifier IDs ──
    private static final Identifier MOB_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "mob_health");
    /**
     * These modifier ids, with MOB_HEALTH above, each name one attribute modifier. Every apply
     * method removes its id before adding it, so a repeat call replaces the old value instead of
     * stacking. MOB_HEALTH also serves as the marker that a loaded mob was already scaled.
     */
    private static final Identifier MOB_DAMAGE = Identifier.fromNamespaceAndPath("adventurermod", "mob_damage");
    private static final Identifier MOB_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "mob_speed");
    private static final Identifier MOB_ARMOR = Identifier.fromNamespaceAndPath("adventurermod", "mob_armor");
    private static final Identifier MOB_SCALE = Identifier.fromNamespaceAndPath("adventurermod", "mob_scale");
    private static final Identifier MOB_FALL_DAMAGE_REDUCTION = Identifier.fromNamespaceAndPath("adventurermod", "mob_fall_damage_reduction");
    private static final Identifier GOLEM_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "golem_health");
    private static final Identifier GOLEM_ARMOR = Identifier.fromNamespaceAndPath("adventurermod", "golem_armor");
    /**
     * Power ids are used by applyMobPower, one per attribute a power changes, so a power and the
     * level scaling keep separate modifiers on the same attribute and can be replaced
     * independently.
     */
    private static final Identifier BURNER_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "burner_speed");
    private static final Identifier BURNER_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "burner_health");
    private static final Identifier TANK_SCALE = Identifier.fromNamespaceAndPath("adventurermod", "tank_scale");
    private static final Identifier TANK_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "tank_health");
    private static final Identifier TANK_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "tank_speed");
    private static final Identifier RUNNER_SCALE = Identifier.fromNamespaceAndPath("adventurermod", "runner_scale");
    private static final Identifier RUNNER_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "runner_health");
    private static final Identifier FROZEN_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "frozen_speed");
    private static final Identifier FROZEN_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "frozen_health");
    /**
     * Mutant ids, used by applyMutant; they sit on top of the level modifiers on the same
     * attributes.
     */
    private static final Identifier MUTANT_SCALE = Identifier.fromNamespaceAndPath("adventurermod", "mutant_scale");
    private static final Identifier MUTANT_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "mutant_health");
    private static final Identifier MUTANT_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "mutant_speed");
    private static final Identifier MUTANT_ATTACK = Identifier.fromNamespaceAndPath("adventurermod", "mutant_attack");
    private static final Identifier MUTANT_ARMOR = Identifier.fromNamespaceAndPath("adventurermod", "mutant_armor");
    private static final Identifier RUNNER_SPEED_EFFECT = Identifier.fromNamespaceAndPath("adventurermod", "runner_speed_effect");
    /**
     * General ids, used by applyGeneral for its health and attack boosts on top of level scaling.
     */
    private static final Identifier GENERAL_HEALTH = Identifier.fromNamespaceAndPath("adventurermod", "general_health");
    private static final Identifier GENERAL_ATTACK = Identifier.fromNamespaceAndPath("adventurermod", "general_attack");
    /**
     * Shared generator for the rolls in this class; Wither summons and Endermen Army placement use
     * the entity's or level's RandomSource instead.
     */
    private static final Random RANDOM = new Random();
    /**
     * Lowest level at which a hostile that is neither a Warden nor a General can roll as a
     * spellcaster.
     */
    private static final int SPELLCASTER_MIN_LEVEL = 3;
    // Generals spawn at level 8+ and always get 2 spells; spell tier scales with level (see mobSpellTier).
    private static final int GENERAL_MIN_LEVEL = 8;
    /**
     * Checked once per General kill in dropGeneralRiftCrystalChance, apart from any loot table.
     */
    private static final float GENERAL_RIFT_CRYSTAL_DROP_CHANCE = 0.10f;
    private static final int GENERAL_OLD_BUNDLE_DROP_COUNT = 3;
    /**
     * Mini-boss health grows at 0.6 times and attack at 1.4 times the configured
     * miniBossScaleMultiplier; e.g. with a multiplier of 2, health scales at 1.2 and attack at 2.8
     * times the normal per-level rate.
     */
    private static final double MINI_BOSS_HEALTH_MULTIPLIER = 0.60;
    private static final double MINI_BOSS_DAMAGE_MULTIPLIER = 1.4;
    private static final double GENERAL_HEALTH_BONUS = 1.0; // +100% health - 2x, as a multiplier on top of the level scale
    private static final double GENERAL_DAMAGE_BONUS = 0.30;  // +30% attack - 1.3x, as a multiplier on top of the level scale
    private static final int GENERAL_ARMOR_PROTECTION_LEVEL = 2;
    private static final int GENERAL_SKELETON_BOW_POWER_LEVEL = 5;
    // Minimum mob level for the charged-Creeper roll.
    private static final int CHARGED_CREEPER_MIN_LEVEL = 8;
    /**
     * Players already rolled for the Endermen Army this night; an entry is removed when that
     * player's overworld is bright again.
     */
    private static final Set<UUID> ENDERMAN_ARMY_ROLLED_TONIGHT = Collections.synchronizedSet(new HashSet<>());
    /**
     * Endermen spawned by the army, checked by the load handler and forceGeneral so they never
     * cast spells; removed when they unload.
     */
    private static final Set<UUID> ENDERMAN_ARMY_MEMBER_UUIDS = Collections.synchronizedSet(new HashSet<>());

    // ── Gear drop chances (per slot / per hand) ──
    private static final float ARMOR_PIECE_CHANCE = 0.20f;  // 20%
    /**
     * The axe chance is rolled only after the sword roll fails, so a mob with an empty main hand
     * gets a sword 15% of the time and an axe 0.85 × 0.10 = 8.5% of the time.
     */
    private static final float SWORD_CHANCE      = 0.15f;  // 15%
    private static final float AXE_CHANCE        = 0.10f;  // 10%
    /**
     * Rolled once per skeleton-family bow in maybeEnchantBowWithPower.
     */
    private static final float BOW_ENCHANT_CHANCE = 0.10f; // 10%

    // ── Gear tier selection by mob level (2-15) ──
    // NONE means no gear at all. ENCHANTED tiers are iron/diamond + Protection 2 / Sharpness 2.
    private enum GearTier { NONE, LEATHER, CHAINMAIL, IRON, ENCHANTED_IRON, DIAMOND, ENCHANTED_DIAMOND }

    /**
     * One outcome in a gear-table row; rollGearTier sums the weights in order, so earlier entries
     * cover the low end of the roll.
     */
    private record TierWeight(GearTier tier, float weight) {}

    // Weight table indexed by (mobLevel - 2); level 9-15 use the last row.
    // A roll past a row's total falls back to NONE.
    private static final TierWeight[][] GEAR_TABLE = {
        // lvl 2
        { new TierWeight(GearTier.NONE, 0.55f), new TierWeight(GearTier.LEATHER, 0.45f) },
        // lvl 3
        { new TierWeight(GearTier.NONE, 0.50f), new TierWeight(GearTier.LEATHER, 0.15f), new TierWeight(GearTier.CHAINMAIL, 0.35f) },
        // lvl 4
        { new TierWeight(GearTier.NONE, 0.45f), new TierWeight(GearTier.LEATHER, 0.10f), new TierWeight(GearTier.CHAINMAIL, 0.15f), new TierWeight(GearTier.IRON, 0.30f) },
        // lvl 5
        { new TierWeight(GearTier.NONE, 0.40f), new TierWeight(GearTier.LEATHER, 0.08f), new TierWeight(GearTier.CHAINMAIL, 0.12f), new TierWeight(GearTier.IRON, 0.40f) },
        // lvl 6
        { new TierWeight(GearTier.NONE, 0.35f), new TierWeight(GearTier.LEATHER, 0.05f), new TierWeight(GearTier.CHAINMAIL, 0.10f), new TierWeight(GearTier.IRON, 0.20f), new TierWeight(GearTier.ENCHANTED_IRON, 0.30f) },
        // lvl 7
        { new TierWeight(GearTier.NONE, 0.30f), new TierWeight(GearTier.LEATHER, 0.05f), new TierWeight(GearTier.CHAINMAIL, 0.10f), new TierWeight(GearTier.IRON, 0.15f), new TierWeight(GearTier.ENCHANTED_IRON, 0.40f) },
        // lvl 8+ (terminal; lvl 9-15 all use this row)
        { new TierWeight(GearTier.NONE, 0.20f), new TierWeight(GearTier.LEATHER, 0.20f), new TierWeight(GearTier.CHAINMAIL, 0.20f), new TierWeight(GearTier.IRON, 0.10f), new TierWeight(GearTier.ENCHANTED_IRON, 0.10f), new TierWeight(GearTier.DIAMOND, 0.09f), new TierWeight(GearTier.ENCHANTED_DIAMOND, 0.01f) },
    };

    /**
     * Item ids are resolved through the registry when loot pools are built; an id that is not
     * registered just leaves its entry out.
     */
    private static final Identifier MAGIC_CRYSTAL_ID       = Identifier.fromNamespaceAndPath("adventurermod", "magic_crystal");
    private static final Identifier MAGIC_CRYSTAL_PIECE_ID = Identifier.fromNamespaceAndPath("adventurermod", "magic_crystal_piece");
    private static final Identifier VOLATILE_CRYSTAL_ID    = Identifier.fromNamespaceAndPath("adventurermod", "volatile_crystal");
    private static final Identifier BLAZING_CRYSTAL_ID     = Identifier.fromNamespaceAndPath("adventurermod", "blazing_crystal");
    private static final Identifier RIFT_CRYSTAL_ID        = Identifier.fromNamespaceAndPath("adventurermod", "rift_crystal");
    private static final Identifier WITHERING_CRYSTAL_ID   = Identifier.fromNamespaceAndPath("adventurermod", "withering_crystal");
    private static final Identifier SCYTHE_ID              = Identifier.fromNamespaceAndPath("adventurermod", "scythe");
    /**
     * Wither Skeletons that rolled the scythe on load; entries are removed when they unload.
     */
    private static final Set<UUID> SCYTHE_CARRIER_UUIDS = Collections.synchronizedSet(new HashSet<>());

    /**
     * Withers currently loaded, added on load and removed on unload, and scanned every tick for
     * the skeleton summon.
     */
    private static final Set<UUID> ACTIVE_WITHER_BOSSES = Collections.synchronizedSet(new HashSet<>());
    /**
     * 400 ticks is 20 seconds at the normal 20 ticks per second; the check uses each Wither's own
     * tickCount, so each keeps its own schedule.
     */
    private static final int WITHER_SKELETON_SUMMON_INTERVAL_TICKS = 400;
    private static final int WITHER_SKELETON_SUMMON_COUNT          = 3;
    /**
     * Summoned skeletons land in a ring between these two distances from the Wither.
     */
    private static final double WITHER_SKELETON_SUMMON_MIN_RADIUS  = 3.0;
    private static final double WITHER_SKELETON_SUMMON_MAX_RADIUS  = 8.0;

    /**
     * Vanilla entity loot table ids, compared against the table key in the MODIFY hook.
     */
    private static final Identifier CREEPER_LOOT      = Identifier.withDefaultNamespace("entities/creeper");
    private static final Identifier BLAZE_LOOT        = Identifier.withDefaultNamespace("entities/blaze");
    private static final Identifier ENDERMAN_LOOT     = Identifier.withDefaultNamespace("entities/enderman");
    private static final Identifier SPIDER_LOOT       = Identifier.withDefaultNamespace("entities/spider");
    private static final Identifier CAVE_SPIDER_LOOT  = Identifier.withDefaultNamespace("entities/cave_spider");
    private static final Identifier ZOMBIE_LOOT       = Identifier.withDefaultNamespace("entities/zombie");
    private static final Identifier HUSK_LOOT         = Identifier.withDefaultNamespace("entities/husk");
    private static final Identifier DROWNED_LOOT      = Identifier.withDefaultNamespace("entities/drowned");
    private static final Identifier ZOMBIE_VILLAGER_LOOT    = Identifier.withDefaultNamespace("entities/zombie_villager");
    private static final Identifier ZOMBIFIED_PIGLIN_LOOT   = Identifier.withDefaultNamespace("entities/zombified_piglin");
    private static final Identifier SKELETON_LOOT     = Identifier.withDefaultNamespace("entities/skeleton");
    private static final Identifier STRAY_LOOT        = Identifier.withDefaultNamespace("entities/stray");
    private static final Identifier WITHER_SKELETON_LOOT    = Identifier.withDefaultNamespace("entities/wither_skeleton");
    private static final Identifier BOGGED_LOOT       = Identifier.withDefaultNamespace("entities/bogged");
    private static final Identifier PARCHED_LOOT      = Identifier.withDefaultNamespace("entities/parched");

    /**
     * Mod item ids for the per-mob flat drops added in the loot hook.
     */
    private static final Identifier MAGIC_STRING_ID           = Identifier.fromNamespaceAndPath("adventurermod", "magic_string");
    private static final Identifier CRYSTALLIZED_ROTTEN_FLESH_ID = Identifier.fromNamespaceAndPath("adventurermod", "crystallized_rotten_flesh");
    private static final Identifier CRYSTALLIZED_BONE_ID      = Identifier.fromNamespaceAndPath("adventurermod", "crystallized_bone");
    private static final Identifier CRYSTALLIZED_SPIDER_EYE_ID = Identifier.fromNamespaceAndPath("adventurermod", "crystallized_spider_eye");
    private static final Identifier MAGIC_BLAZE_POWDER_ID     = Identifier.fromNamespaceAndPath("adventurermod", "magic_blaze_powder");
    private static final Identifier CRYSTALLIZED_SLIME_BALL_ID = Identifier.fromNamespaceAndPath("adventurermod", "crystallized_slime_ball");
    private static final Identifier SLIME_LOOT                = Identifier.withDefaultNamespace("entities/slime");
    private static final Identifier PIGLIN_LOOT               = Identifier.withDefaultNamespace("entities/piglin");

    /**
     * Bundle, brooch and coin ids for the drops added to hostile loot tables and to General kills.
     */
    private static final Identifier OLD_BUNDLE_ID = Identifier.fromNamespaceAndPath("adventurermod", "old_bundle");
    private static final Identifier BROOCH_ID = Identifier.fromNamespaceAndPath("adventurermod", "brooch");
    private static final Identifier COPPER_COIN_ID = Identifier.fromNamespaceAndPath("adventurermod", "copper_coin");
    private static final Identifier IRON_COIN_ID = Identifier.fromNamespaceAndPath("adventurermod", "iron_coin");
    private static final Identifier GOLD_COIN_ID = Identifier.fromNamespaceAndPath("adventurermod", "gold_coin");
    private static final Identifier EMERALD_COIN_ID = Identifier.fromNamespaceAndPath("adventurermod", "emerald_coin");

    /**
     * Holds the Creeper's private static data accessor, looked up once below; null means the
     * lookup failed and forceChargeCreeper does nothing.
     */
    private static Field creeperPoweredField;
    static {
        try {
            // A wrong name throws NoSuchFieldException, caught below, so the class still loads and
            // only the charged roll is lost.
            creeperPoweredField = Creeper.class.getDeclaredField("DATA_IS_POWERED");
            creeperPoweredField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            System.err.println("[AdventurerMod] Could not locate Creeper.DATA_IS_POWERED — charged-creeper roll disabled: " + e.getMessage());
            creeperPoweredField = null;
        }
    }

    // Weighted level offset probabilities for wild mob spawns (level = playerLevel + offset).
    // Index 0 = offset +0 (70%), index 1 = +1 (15%), index 2 = +2 (10%),
    // index 3 = +3 (4%), index 4 = +4 (1%).
    private static final int[] LEVEL_OFFSET_WEIGHTS = { 70, 15, 10, 4, 1 };
    /**
     * The weights sum to 100, so rollWildLevelOffset draws from 0 to 99.
     */
    private static final int TOTAL_LEVEL_OFFSET_WEIGHT = Arrays.stream(LEVEL_OFFSET_WEIGHTS).sum();
    /**
     * Bonus XP is maxHealth × 0.6 × (1 + level² × 0.075); awardBonusExperience shows a worked
     * value.
     */
    private static final double XP_PER_MAX_HEALTH_POINT = 0.6;
    private static final double XP_LEVEL_QUADRATIC_UNIT = 0.075;
    /**
     * Mutant health and attack bonuses are the configured values times 1.5.
     */
    private static final double MUTANT_EXTRA_STRENGTH_MULTIPLIER = 1.5;

    /**
     * Bosses skip wild-mob scaling and never level from kills; only the Wither and Ender Dragon
     * get applyBossScale, so an Elder Guardian stays unscaled.
     */
    public static boolean isBoss(Mob mob) {
        return mob instanceof WitherBoss
            || mob instanceof EnderDragon
            || mob instanceof ElderGuardian;
    }

    /**
     * Mini-bosses get the configured mini-boss scale multiplier in {@link #applyScale}.
     */
    public static boolean isMiniBoss(Mob mob) {
        return mob instanceof NightstalkerDrakeEntity
            || mob instanceof MinotaurEntity
            || mob instanceof Warden;
    }

    /**
     * Raises the upper bound of minecraft:max_health to the configured cap.
     */
    public static void raiseMaxHealthCap() {
        // The cap is read at call time, so a later config change takes effect only if this runs
        // again.
        double cap = AdventurerModConfig.INSTANCE.mobScaling.maxHealthAttributeCap;
        // The game clamps attribute values to a RangedAttribute's upper bound; the cast to
        // RangedAttributeDuck lets that bound be set. If MAX_HEALTH is not a RangedAttribute,
        // nothing changes.
        if (Attributes.MAX_HEALTH.value() instanceof RangedAttribute rangedMaxHealth) {
            ((RangedAttributeDuck) rangedMaxHealth).adventurermod$setMaxValue(cap);
        }
    }

    // Bugs and slimes never become spellcasters.
    private static boolean isSpellcasterIneligible(Mob mob) {
        // This list also blocks General status, since the General roll checks it before
        // isGeneralIneligible.
        return mob instanceof Silverfish
            || mob instanceof Endermite
            || mob instanceof Slime;
    }

    /**
     * Creepers, Ghasts and Phantoms never become Generals, regardless of level.
     */
    private static boolean isGeneralIneligible(Mob mob) {
        // Checked only on the load path; forceGeneral does not consult it.
        return mob instanceof Creeper
            || mob instanceof Ghast
            || mob instanceof Phantom;
    }

    // Force a Creeper into the powered (charged) state via its DATA_IS_POWERED entity data.
    // Reflective because DATA_IS_POWERED is private.
    @SuppressWarnings("unchecked")
    private static void forceChargeCreeper(Creeper creeper) {
        // No accessor was found when the class loaded, so the roll does nothing.
        if (creeperPoweredField == null) return;
        try {
            // get(null) reads the static field; the cast is unchecked, hence the suppression and
            // the ClassCastException catch.
            EntityDataAccessor<Boolean> accessor =
                (EntityDataAccessor<Boolean>) creeperPoweredField.get(null);
            // Entity data set here is synced to tracking clients, so the charged look appears
            // without more work.
            creeper.getEntityData().set(accessor, true);
        } catch (ReflectiveOperationException | ClassCastException e) {
            System.err.println("[AdventurerMod] Could not force-charge Creeper: " + e.getMessage());
        }
    }

    /**
     * Call once at mod init: each call registers another full set of handlers, and Fabric would
     * then run every one of them twice.
     */
    public static void register() {
        // Done before any handler is registered, so applyScale's health modifiers are not clipped
        // by the attribute's default upper bound.
        raiseMaxHealthCap();
        ScaledCoinCountFunction.register();

        // Runs for every entity added to a server level, both fresh spawns and entities read back
        // from disk. The order of the steps matters, because later rolls read the level, the
        // General flag and the equipment set by earlier ones.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(entity instanceof Mob mob)) return;

            if (mob instanceof WitherBoss) {
                // Added before the boss return below, so the tick handler finds every loaded
                // Wither.
                ACTIVE_WITHER_BOSSES.add(mob.getUUID());
            }

            // Bosses: fixed-level (witherBossLevel) scaling, regardless of proximity.
            if (mob instanceof WitherBoss || mob instanceof EnderDragon) {
                // Runs on reloads too; applyBossScale keeps the current health when the modifier
                // is already present.
                applyBossScale(mob, AdventurerModConfig.INSTANCE.mobScaling.witherBossLevel);
                MobLevelSyncHandler.broadcastLevel(mob);
            }

            // Bosses skip the rest of the wild-mob scaling.
            if (MobScaler.isBoss(mob)) return;

            // Scythe carrier roll, regardless of player level.
            if (mob instanceof WitherSkeleton ws
                    && ws.getRandom().nextFloat() < AdventurerModConfig.INSTANCE.spawnRates.scytheWitherSkeletonChance) {
                // Rolled on each load event, before the reload check, and the scythe replaces
                // whatever the main hand held; 0.08 is an 8% drop chance.
                ws.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SCYTHE));
                ws.setDropChance(EquipmentSlot.MAINHAND, 0.08f);
                // Tracked until unload.
                SCYTHE_CARRIER_UUIDS.add(ws.getUUID());
            }

            // Denizens scale to their own assigned spawn level.
            if (mob instanceof DenizenEntity denizen) {
                // Applied again on every load; applyScale replaces each modifier and refills
                // health to the new maximum.
                applyScale(denizen, denizen.getSpawnLevel());
                return;
            }

            // A mob loaded again (its chunk reloaded, or a restart) is already scaled: it keeps the level, power and
            // health it was saved with, and gets back only its goals, which are not saved.
            boolean loadedAgain = mob.getAttribute(Attributes.MAX_HEALTH).hasModifier(MOB_HEALTH);

            // Drake: tamed drakes are left alone; wild ones roll from the nearest player's level.
            if (mob instanceof NightstalkerDrakeEntity drake) {
                // Tame drakes and drakes already scaled keep the stats they have.
                if (drake.isTame() || loadedAgain) return;
                // The drake takes the nearest player in the same level, not the strongest. With no
                // player, or the nearest beyond 128 blocks, it stays unscaled.
                List<ServerPlayer> playersForDrake = world.getServer().getPlayerList().getPlayers();
                ServerPlayer nearestToDrake = playersForDrake.stream()
                        .filter(p -> p.level() == world)
                        .min(Comparator.comparingDouble(p -> mob.distanceTo(p)))
                        .orElse(null);
                if (nearestToDrake != null && mob.distanceTo(nearestToDrake) <= 128.0f) {
                    int advLevel = PlayerDataManager.get(nearestToDrake).level;
                    // E.g. nearest player level 2: the roll gives 2 to 6, then raised to the drake
                    // minimum of 4.
                    int drakeLevel = rollWildSpawnLevel(drake, advLevel);
                    applyScale(drake, drakeLevel);
                }
                return;
            }

            // Golden Creeper: scaled from the nearest player's level, like a Drake.
            if (mob instanceof GoldenCreeperEntity goldenCreeper) {
                // Same nearest-player rule as the drake, but tameness is not checked.
                if (loadedAgain) return;
                List<ServerPlayer> playersForCreeper = world.getServer().getPlayerList().getPlayers();
                ServerPlayer nearestToCreeper = playersForCreeper.stream()
                        .filter(p -> p.level() == world)
                        .min(Comparator.comparingDouble(p -> mob.distanceTo(p)))
                        .orElse(null);
                if (nearestToCreeper != null && mob.distanceTo(nearestToCreeper) <= 128.0f) {
                    int advLevel = PlayerDataManager.get(nearestToCreeper).level;
                    int creeperLevel = rollWildSpawnLevel(goldenCreeper, advLevel);
                    applyScale(goldenCreeper, creeperLevel);
                }
                return;
            }

            List<ServerPlayer> players = world.getServer().getPlayerList().getPlayers();
            // With nobody online, the mob spawns unscaled and without any of the traits below.
            if (players.isEmpty()) return;

            // Players in this level within 128 blocks; distanceTo measures straight-line distance.
            List<ServerPlayer> nearby = players.stream()
                    .filter(p -> p.level() == world)
                    .filter(p -> mob.distanceTo(p) <= 128.0f)
                    .toList();
            if (nearby.isEmpty()) return;

            // Use the highest level player in range for scaling
            ServerPlayer strongest = nearby.stream()
                    .max(Comparator.comparingInt(p -> PlayerDataManager.get(p).level))
                    .orElseThrow();

            // E.g. with players of level 3 and 7 both in range, the mob rolls from 7.
            int advLevel = PlayerDataManager.get(strongest).level;

            // Hostile means implementing Enemy, plus Piglin Brutes, which are checked explicitly.
            boolean isHostileMob = mob instanceof Enemy
                    || mob instanceof PiglinBrute;
            // Skeleton and zombie horses pass on to level scaling, but since they are not hostile
            // here they get none of the gear, power, mutant, General or spell rolls.
            boolean isUndeadHorse = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath().equals("skeleton_horse")
                    || BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath().equals("zombie_horse");
            if (!isHostileMob && !isUndeadHorse) {
                return;
            }

            // On reload the saved level comes from MobTierTracker instead of a new roll. A result
            // of 0 or less, e.g. from a level-0 player, leaves the mob without scaling or traits.
            int mobLevel = loadedAgain ? MobTierTracker.getLevel(mob.getUUID()) : rollWildSpawnLevel(mob, advLevel);
            if (mobLevel <= 0) return;
            if (!loadedAgain) applyScale(mob, mobLevel);

            // Charged-Creeper roll for level 8+ Creepers, at the configured chance.
            if (!loadedAgain && mob instanceof Creeper creeper
                    && mobLevel >= MobScaler.CHARGED_CREEPER_MIN_LEVEL) {
                // Only freshly loaded Creepers at level 8 or more reach this roll.
                if (RANDOM.nextFloat() < AdventurerModConfig.INSTANCE.mobScaling.chargedCreeperChance) {
                    forceChargeCreeper(creeper);
                }
            }

            // Gear and bow Power for level 2+ hostiles
            if (isHostileMob && mobLevel >= 2 && !loadedAgain) {
                if (isHumanoidGearEligible(mob)) {
                    applyGear(mob, mobLevel, world);
                }
                // Applies only to skeleton-family mobs holding a bow; see
                // maybeEnchantBowWithPower.
                maybeEnchantBowWithPower(mob, mobLevel, world);
            }

            if (isHostileMob) {
                // Runs on reloads too; it only fills an empty head slot, so running again changes
                // nothing.
                preventSunlightBurning(mob);
            }

            // Level 2+ hostiles teleport toward players, show portal particles and take less fall damage
            if (isHostileMob && mobLevel >= 2) {
                // Goals are not saved with the entity, so these run on reloads as well. The fall
                // modifier is removed before it is re-added, so it never stacks.
                MobGoalHelper.addTeleportGoal(mob, world);
                MobGoalHelper.addAmbientParticleGoal(mob, world, ParticleTypes.PORTAL, 4);
                applyFallDamageReduction(mob);
            }

            // A power is granted when the roll is at or above the level's no-power chance; e.g. a
            // no-power chance of 0.6 leaves a 40% power chance.
            if (!loadedAgain && isHostileMob && mobLevel >= 2 && RANDOM.nextFloat() >= getNoPowerChance(mobLevel)) {
                applyMobPower(mob, world);
            }

            // Level 4+ hostiles may roll as mutants.
            boolean mutantRolled = !loadedAgain && isHostileMob && mobLevel >= 4
                && RANDOM.nextFloat() < AdventurerModConfig.INSTANCE.mobScaling.mutantChance;
            if (mutantRolled) {
                // Applied after applyScale, so the mutant's total multipliers scale the
                // already-levelled attributes.
                applyMutant(mob);
            }

            // General: low-chance elite roll for level 8+ hostiles, excluding spellcaster-ineligible
            // and general-ineligible mobs.
            boolean isGeneral = loadedAgain ? MobTierTracker.isGeneral(mob.getUUID()) : isHostileMob
                && mobLevel >= GENERAL_MIN_LEVEL
                && !MobScaler.isSpellcasterIneligible(mob)
                && !isGeneralIneligible(mob)
                && RANDOM.nextFloat() < AdventurerModConfig.INSTANCE.mobScaling.generalChance;
            // Gear, stat boosts and targeting happen only on first load; the equipment and
            // permanent modifiers are saved with the entity.
            if (isGeneral && !loadedAgain) {
                // The strongest player in range is also the General's target.
                applyGeneral(mob, world, strongest);
            }

            // Spellcaster: Wardens and Generals always cast. Otherwise the normal level-3+ roll,
            // excluding silverfish/endermite/slime. Endermen Army members never cast.
            boolean isEndermanArmyMember = ENDERMAN_ARMY_MEMBER_UUIDS.contains(mob.getUUID());
            boolean generalCasterForced = (mob instanceof Warden) || isGeneral;
            // As with isGeneral, on reload the tracker answers and no roll is made; otherwise
            // Wardens and Generals skip the level and chance tests.
            boolean isSpellcaster = loadedAgain ? MobTierTracker.isSpellcaster(mob.getUUID()) : isHostileMob
                && !isEndermanArmyMember
                && (generalCasterForced
                    || (mobLevel >= SPELLCASTER_MIN_LEVEL
                        && !MobScaler.isSpellcasterIneligible(mob)
                        && RANDOM.nextFloat() < AdventurerModConfig.INSTANCE.mobScaling.spellcasterChance));
            // Runs on reloads too, since spell goals are not saved.
            if (isSpellcaster) {
                // 2 spells from level 6; Generals always get 2.
                int maxSpells = (isGeneral || mobLevel >= 6) ? 2 : 1;
                MobTierTracker.setSpellcaster(mob.getUUID(), true);
                // The spell tier is the level clamped to 0–11, so levels 11 to 15 share tier 11.
                MobGoalHelper.addSpellAttackGoal(mob, mobSpellTier(mobLevel), maxSpells);
                MobGoalHelper.addAmbientParticleGoal(mob, world, ParticleTypes.ENCHANT, 5);
            }
        });

        // Cleanup: forget tracked UUIDs on unload.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            // Removals run for every unloaded entity; removing an absent UUID has no effect.
            if (entity instanceof WitherSkeleton ws) {
                SCYTHE_CARRIER_UUIDS.remove(ws.getUUID());
            }
            ACTIVE_WITHER_BOSSES.remove(entity.getUUID());
            ENDERMAN_ARMY_MEMBER_UUIDS.remove(entity.getUUID());
        });

        // Per-tick: iterate active Withers and fire the skeleton summon on our interval.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Quick exit when no Wither is loaded.
            if (ACTIVE_WITHER_BOSSES.isEmpty()) return;
            for (ServerLevel level : server.getAllLevels()) {
                // Iterates a snapshot, so load or unload handlers that run during the loop cannot
                // change the set being iterated; skeletons spawned here fire ENTITY_LOAD.
                // getEntity returns null in levels that do not hold the Wither, so each Wither is
                // handled once.
                for (UUID uuid : List.copyOf(ACTIVE_WITHER_BOSSES)) {
                    Entity e = level.getEntity(uuid);
                    if (!(e instanceof WitherBoss wither)) continue;
                    // Skipped while dead or during the invulnerable spawn phase.
                    if (!wither.isAlive() || wither.getInvulnerableTicks() > 0) continue;
                    // E.g. summons fire when the Wither's tickCount is 400, 800, 1200 and so on.
                    if (wither.tickCount % WITHER_SKELETON_SUMMON_INTERVAL_TICKS != 0) continue;
                    // Summoning happens inside the Wither's own level.
                    summonWitherSkeletonsAround(wither, level);
                }
            }
        });

        // Endermen Army — once per night per player, roll the configured chance. Cleanup of
        // the per-night roll set on dawn so the next night rolls fresh.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only the overworld is checked; players in other dimensions are neither rolled nor
            // reset.
            for (ServerLevel level : server.getAllLevels()) {
                if (!level.dimension().equals(net.minecraft.world.level.Level.OVERWORLD)) continue;
                // Not bright outside counts as night for the roll.
                boolean night = !level.isBrightOutside();
                List<ServerPlayer> playersInLevel = server.getPlayerList().getPlayers().stream()
                    .filter(p -> p.level() == level).toList();
                for (ServerPlayer player : playersInLevel) {
                    if (!night) {
                        // Dawn — reset the per-player once-per-night flag.
                        ENDERMAN_ARMY_ROLLED_TONIGHT.remove(player.getUUID());
                        continue;
                    }
                    // Set.add returns false when the player is already in the set, so each player
                    // gets at most one roll per night. The entry stays even when the level or
                    // chance test below fails.
                    if (!ENDERMAN_ARMY_ROLLED_TONIGHT.add(player.getUUID())) continue;
                    AdventurerModConfig.MobEvents.EndermanArmy cfg =
                        AdventurerModConfig.INSTANCE.mobEvents.endermanArmy;
                    // Players below the configured level are skipped, but the roll still counts as
                    // used for the night.
                    if (PlayerDataManager.get(player).level < cfg.minLevel) continue;
                    if (RANDOM.nextFloat() >= cfg.chance) continue;
                    spawnEndermanArmy(player, level);
                }
            }
        });

        // Arrows fired by scaled mobs get their owner's damage multiplier.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Runs when an arrow enters the level. Only arrows owned by a mob with a recorded
            // ratio above 1 change; e.g. a ratio of 2.0 and base damage 2.0 give the arrow a base
            // damage of 4.0.
            if (!(entity instanceof AbstractArrow arrow)) return;
            Entity owner = arrow.getOwner();
            if (!(owner instanceof Mob mobOwner)) return;
            double multiplier = MobTierTracker.getDamageMultiplier(mobOwner.getUUID());
            if (multiplier <= 1.0) return;
            double baseDamage = readBaseDamage(arrow);
            arrow.setBaseDamage(baseDamage * multiplier);
        });

        // Per-hit power effects: Burner sets the target on fire, Frozen slows it
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            // A hit that dealt no damage applies no effect.
            if (damageTaken <= 0) return;
            Entity attacker = source.getEntity();
            // For projectiles the source entity is the shooter, so ranged Burner and Frozen mobs
            // apply these effects too.
            if (!(attacker instanceof Mob mob)) return;

            MobPower power = MobTierTracker.getPower(mob.getUUID());
            if (power == MobPower.BURNER) {
                // 100 ticks is 5 seconds of fire; taking the max keeps a longer burn already in
                // place.
                entity.setRemainingFireTicks(Math.max(entity.getRemainingFireTicks(), 100));
            } else if (power == MobPower.FROZEN) {
                entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0, true, true));
            }
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            if (!(entity instanceof Mob mob)) return;
            // A mob taking damage while inside a block, such as suffocating, teleports at once if
            // it has a teleport goal. Mobs below level 2 have none, so nothing happens to them.
            if (!mob.isInWall()) return;

            MobGoalHelper.getTeleportGoal(mob).ifPresent(TeleportToPlayerGoal::forceTeleport);
        });

        // Bonus XP for player kills of scaled mobs, General drops, and kill level-ups
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity, damageSource) -> {
            if (killedEntity instanceof Mob killed) {
                if (entity instanceof ServerPlayer) {
                    // Bonus XP only for player kills.
                    awardBonusExperience(world, killed);
                }
                // General kills: guaranteed emerald coin and Old Bundles, plus a chance at a Rift Crystal.
                if (MobTierTracker.isGeneral(killed.getUUID())) {
                    // General drops come on top of the loot table and happen for any killer,
                    // player or not.
                    dropGuaranteedEmeraldCoin(world, killed);
                    dropGuaranteedGeneralOldBundles(world, killed);
                    dropGeneralRiftCrystalChance(world, killed);
                }
            }

            // The rest handles level-ups for mob killers, so a player killer stops here.
            if (!(entity instanceof Mob killer)) return;
            // Bosses never level from kills.
            if (MobScaler.isBoss(killer)) return;
            int currentLevel = MobTierTracker.getLevel(killer.getUUID());
            // Killers with no tracked level (0 or less) and level-15 killers never level up, which
            // caps levels at 15.
            if (currentLevel <= 0 || currentLevel >= 15) return;

            // Kill-levelup chance depends on whether the victim is a player or a regular mob.
            // Player: guaranteed chance. Mob: 10% chance. Anything else: none.
            float chance;
            if (killedEntity instanceof ServerPlayer) {
                chance = 1.0f;
            } else if (killedEntity instanceof Mob) {
                chance = 0.1f;
            } else {
                return;
            }

            // Rate limit on kill level-ups.
            long now = world.getGameTime();
            // The rate limit is checked before the roll, and only a success is recorded, so a
            // failed 10% roll does not start the wait.
            if (!com.example.mobs.MobTierTracker.canLevelUpFromKill(killer.getUUID(), now)) return;
            if (RANDOM.nextFloat() >= chance) return;
            // applyScale replaces every level modifier and refills the killer's health to its new
            // maximum.
            applyScale(killer, currentLevel + 1);
            com.example.mobs.MobTierTracker.markLeveledUpFromKill(killer.getUUID(), now);
        });

        // Runs as each loot table is loaded, so the changes apply to the data from then on, not
        // per kill. Each pool added here is rolled separately from the table's own pools.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, wrapperLookup) -> {
            Identifier location = key.identifier();
            if (location == null) return;

            String path = location.getPath();
            // Only entity loot tables continue; boss tables are then excluded by path.
            if (!path.startsWith("entities/")) return;
            // Boss loot tables are left untouched.
            if (isBossLootPath(path)) return;

            // Creepers, Blazes, Endermen and Piglins return early, so they get no generic crystal,
            // brooch or coin pool.
            if (location.equals(CREEPER_LOOT)) {
                addCrystalDrop(tableBuilder, VOLATILE_CRYSTAL_ID, AdventurerModConfig.INSTANCE.dropRates.volatileCrystalChance);
                return;
            }
            if (location.equals(BLAZE_LOOT)) {
                addCrystalDrop(tableBuilder, BLAZING_CRYSTAL_ID, AdventurerModConfig.INSTANCE.dropRates.blazingCrystalChance);
                addFlatDrop(tableBuilder, MAGIC_BLAZE_POWDER_ID, AdventurerModConfig.INSTANCE.dropRates.magicBlazePowderChance);
                return;
            }
            if (location.equals(ENDERMAN_LOOT)) {
                // With both flags false, the pool holds only the Rift Crystal, with no full
                // crystal or piece.
                addCrystalDrop(tableBuilder, RIFT_CRYSTAL_ID, AdventurerModConfig.INSTANCE.dropRates.riftCrystalChance, false, false);
                return;
            }
            if (location.equals(PIGLIN_LOOT)) {
                addOldBundleDrop(tableBuilder, OldBundleItem.BundleType.NETHER);
                return;
            }

            // Everything below applies to hostile mob loot tables only.
            if (!isHostileLootPath(location)) return;

            // These checks are not exclusive, so a table can match several; e.g. zombie gets
            // rotten flesh and an Undead bundle, and zombified piglin gets rotten flesh and a
            // Nether bundle.
            if (location.equals(SPIDER_LOOT) || location.equals(CAVE_SPIDER_LOOT)) {
                addFlatDrop(tableBuilder, MAGIC_STRING_ID, AdventurerModConfig.INSTANCE.dropRates.magicStringChance);
                addFlatDrop(tableBuilder, CRYSTALLIZED_SPIDER_EYE_ID, AdventurerModConfig.INSTANCE.dropRates.crystallizedSpiderEyeChance);
            }
            if (location.equals(SLIME_LOOT)) {
                addFlatDrop(tableBuilder, CRYSTALLIZED_SLIME_BALL_ID, AdventurerModConfig.INSTANCE.dropRates.crystallizedSlimeBallChance);
            }
            if (location.equals(ZOMBIE_LOOT) || location.equals(HUSK_LOOT) || location.equals(DROWNED_LOOT)
                    || location.equals(ZOMBIE_VILLAGER_LOOT) || location.equals(ZOMBIFIED_PIGLIN_LOOT)) {
                addFlatDrop(tableBuilder, CRYSTALLIZED_ROTTEN_FLESH_ID, AdventurerModConfig.INSTANCE.dropRates.crystallizedRottenFleshChance);
            }
            if (location.equals(ZOMBIE_LOOT) || location.equals(HUSK_LOOT) || location.equals(DROWNED_LOOT)
                    || location.equals(ZOMBIE_VILLAGER_LOOT) || location.equals(SKELETON_LOOT)
                    || location.equals(STRAY_LOOT) || location.equals(WITHER_SKELETON_LOOT)
                    || location.equals(BOGGED_LOOT) || location.equals(PARCHED_LOOT)) {
                addOldBundleDrop(tableBuilder, OldBundleItem.BundleType.UNDEAD);
            }
            if (location.equals(ZOMBIFIED_PIGLIN_LOOT)) {
                addOldBundleDrop(tableBuilder, OldBundleItem.BundleType.NETHER);
            }
            if (location.equals(SKELETON_LOOT) || location.equals(STRAY_LOOT) || location.equals(WITHER_SKELETON_LOOT)
                    || location.equals(BOGGED_LOOT) || location.equals(PARCHED_LOOT)) {
                addFlatDrop(tableBuilder, CRYSTALLIZED_BONE_ID, AdventurerModConfig.INSTANCE.dropRates.crystallizedBoneChance);
            }
            if (location.equals(WITHER_SKELETON_LOOT)) {
                addFlatDrop(tableBuilder, WITHERING_CRYSTAL_ID, AdventurerModConfig.INSTANCE.dropRates.witheringCrystalChance);
            }
            // Slimes, magma cubes and silverfish never drop a full Magic Crystal (pieces still drop);
            // those and endermites also skip the Brooch.
            boolean excludeFromCrystalDrop = location.equals(SLIME_LOOT)
                || location.getPath().equals("entities/magma_cube")
                || location.getPath().equals("entities/silverfish");
            // Endermites are added to the brooch exclusion only, so they still roll the full
            // crystal.
            boolean excludeFromBroochDrop = excludeFromCrystalDrop
                || location.getPath().equals("entities/endermite");
            // A null special id adds no special entry, so the 0f chance is never read. The piece
            // entry is always kept; only the full crystal can be left out.
            addCrystalDrop(tableBuilder, null, 0f, !excludeFromCrystalDrop);
            if (!excludeFromBroochDrop) {
                addBroochDrop(tableBuilder);
            }
            // Every table that reaches here gets the coin pool, excluded ones included.
            addCoinDrop(tableBuilder);
        });
    }

    /**
     * Append a pool rolling a single item drop at {@code chance} on every kill. Skipped silently
     * if the item id isn't registered.
     */
    private static void addFlatDrop(LootTable.Builder tableBuilder, Identifier itemId, float chance) {
        // When the item is missing, no pool is added and nothing is logged.
        Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(itemId);
        if (itemOpt.isEmpty()) return;
        // The chance is a pool condition, so when it fails the pool yields nothing; e.g. 0.05
        // drops one item on about 1 kill in 20.
        tableBuilder.pool(LootPool.lootPool()
                .add(LootItem.lootTableItem(itemOpt.get())
                        .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F))))
                .when(LootItemRandomChanceCondition.randomChance(chance))
                .build());
    }

    /**
     * Old Bundle drop at the configured chance, stamped with the given bundle type.
     */
    private static void addOldBundleDrop(LootTable.Builder tableBuilder, OldBundleItem.BundleType type) {
        // Bundle type is written as a data component, so each dropped stack carries its NETHER or
        // UNDEAD type.
        Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(OLD_BUNDLE_ID);
        if (itemOpt.isEmpty()) return;
        tableBuilder.pool(LootPool.lootPool()
                .add(LootItem.lootTableItem(itemOpt.get())
                        .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F)))
                        .apply(SetComponentsFunction.setComponent(ModDataComponents.BUNDLE_TYPE, type)))
                .when(LootItemRandomChanceCondition.randomChance(AdventurerModConfig.INSTANCE.dropRates.oldBundleChance))
                .build());
    }

    /**
     * Flat 10% Brooch drop on every kill. {@link RollBroochFunction} rolls each dropped stack.
     */
    private static void addBroochDrop(LootTable.Builder tableBuilder) {
        // The brooch pool is skipped if the item is not registered.
        Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(BROOCH_ID);
        if (itemOpt.isEmpty()) return;
        // RollBroochFunction is applied to each stack this pool drops.
        tableBuilder.pool(LootPool.lootPool()
                .add(LootItem.lootTableItem(itemOpt.get())
                        .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F)))
                        .apply(RollBroochFunction.rollBrooch()))
                // FLAT 10% chance every kill
                .when(LootItemRandomChanceCondition.randomChance(0.10f))
                .build());
    }

    /**
     * Regular Coins — one weighted pool: 79 copper, 10 iron, 1 gold, 10 nothing.
     * Copper count comes from ScaledCoinCountFunction; iron/gold are fixed 1.
     * Skipped silently if any of the three coin items aren't registered.
     */
    private static void addCoinDrop(LootTable.Builder tableBuilder) {
        Optional<Item> copperOpt = BuiltInRegistries.ITEM.getOptional(COPPER_COIN_ID);
        Optional<Item> ironOpt = BuiltInRegistries.ITEM.getOptional(IRON_COIN_ID);
        Optional<Item> goldOpt = BuiltInRegistries.ITEM.getOptional(GOLD_COIN_ID);
        // All three coins must be registered, or no coin pool is added.
        if (copperOpt.isEmpty() || ironOpt.isEmpty() || goldOpt.isEmpty()) return;
        // The total weight is 100, so one roll gives copper 79%, iron 10%, gold 1% and nothing
        // 10%.
        tableBuilder.pool(LootPool.lootPool()
                .add(LootItem.lootTableItem(copperOpt.get())
                        .setWeight(79)
                        .apply(ScaledCoinCountFunction.scaledCopperCount()))
                .add(LootItem.lootTableItem(ironOpt.get())
                        .setWeight(10)
                        .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F))))
                .add(LootItem.lootTableItem(goldOpt.get())
                        .setWeight(1)
                        .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F))))
                .add(EmptyLootItem.emptyItem().setWeight(10))
                .build());
    }

    /**
     * Overload that keeps both the full crystal and the piece.
     */
    private static void addCrystalDrop(LootTable.Builder tableBuilder, Identifier specialId, float specialChance) {
        addCrystalDrop(tableBuilder, specialId, specialChance, true, true);
    }

    /**
     * Overload that keeps the piece, used to leave the full crystal out for excluded mobs.
     */
    private static void addCrystalDrop(LootTable.Builder tableBuilder, Identifier specialId, float specialChance, boolean allowFullCrystal) {
        addCrystalDrop(tableBuilder, specialId, specialChance, allowFullCrystal, true);
    }

    /**
     * Builds the crystal alternatives pool: an optional mob-specific crystal, the full
     * Magic Crystal and the Magic Crystal Piece, each with its own chance.
     *
     * @param specialId        optional per-mob crystal entry, or null for none.
     * @param specialChance    attached to {@code specialId}'s entry; ignored when
     *                         {@code specialId} is null.
     * @param allowFullCrystal set {@code false} to omit the full Magic Crystal entry.
     * @param allowPiece       set {@code false} to omit the Magic Crystal Piece entry.
     */
    private static void addCrystalDrop(LootTable.Builder tableBuilder, Identifier specialId, float specialChance, boolean allowFullCrystal, boolean allowPiece) {
        // Each item is looked up only if its entry is wanted; a missing registration leaves that
        // entry out.
        Optional<Item> specialOpt = specialId != null ? BuiltInRegistries.ITEM.getOptional(specialId) : Optional.empty();
        Optional<Item> magicOpt   = allowFullCrystal ? BuiltInRegistries.ITEM.getOptional(MAGIC_CRYSTAL_ID) : Optional.empty();
        Optional<Item> pieceOpt   = allowPiece ? BuiltInRegistries.ITEM.getOptional(MAGIC_CRYSTAL_PIECE_ID) : Optional.empty();

        List<LootPoolEntryContainer.Builder<?>> entries = new ArrayList<>();
        if (specialOpt.isPresent()) {
            entries.add(LootItem.lootTableItem(specialOpt.get())
                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F)))
                    .when(LootItemRandomChanceCondition.randomChance(specialChance)));
        }
        if (magicOpt.isPresent()) {
            entries.add(LootItem.lootTableItem(magicOpt.get())
                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F)))
                    .when(LootItemRandomChanceCondition.randomChance(AdventurerModConfig.INSTANCE.dropRates.magicCrystalChance)));
        }
        if (pieceOpt.isPresent()) {
            entries.add(LootItem.lootTableItem(pieceOpt.get())
                    .apply(SetItemCountFunction.setCount(ConstantValue.exactly(1.0F)))
                    .when(LootItemRandomChanceCondition.randomChance(AdventurerModConfig.INSTANCE.dropRates.magicCrystalPieceChance)));
        }

        // Nothing registered — add no pool.
        if (entries.isEmpty()) return;

        LootPool.Builder pool = LootPool.lootPool();
        // A single entry is added directly. Several are wrapped in alternatives, which takes the
        // first entry whose condition passes, so at most one crystal drops per kill and earlier
        // entries win. E.g. with chances 0.05, 0.02 and 0.10 the odds are 5% special, 0.95 × 0.02
        // = 1.9% full, and 0.95 × 0.98 × 0.10 ≈ 9.3% piece.
        if (entries.size() == 1) {
            pool.add(entries.get(0));
        } else {
            pool.add(AlternativesEntry.alternatives(entries.toArray(new LootPoolEntryContainer.Builder[0])));
        }
        tableBuilder.pool(pool.build());
    }

    /**
     * The field is looked up by name on each call.
     */
    private static double readBaseDamage(AbstractArrow arrow) {
        // AbstractArrow.baseDamage is private; use reflection to read it.
        try {
            Field f = AbstractArrow.class.getDeclaredField("baseDamage");
            f.setAccessible(true);
            return f.getDouble(arrow);
        } catch (ReflectiveOperationException e) {
            return 2.0;  // vanilla default
        }
    }

    private static boolean isBossLootPath(String path) {
        return path.equals("entities/wither")
            || path.equals("entities/ender_dragon")
            || path.equals("entities/elder_guardian");
    }

    /**
     * Decides which entity tables get the generic crystal, brooch and coin pools; an entity
     * missing from this list gets none of them.
     */
    private static boolean isHostileLootPath(Identifier location) {
        // Entity loot table paths are "entities/<entity>".
        return location.equals(CREEPER_LOOT)
            || location.equals(BLAZE_LOOT)
            || location.equals(ENDERMAN_LOOT)
            || location.equals(SPIDER_LOOT)
            || location.equals(CAVE_SPIDER_LOOT)
            || location.equals(ZOMBIE_LOOT)
            || location.equals(HUSK_LOOT)
            || location.equals(DROWNED_LOOT)
            || location.equals(ZOMBIE_VILLAGER_LOOT)
            || location.equals(ZOMBIFIED_PIGLIN_LOOT)
            || location.equals(SKELETON_LOOT)
            || location.equals(STRAY_LOOT)
            || location.equals(WITHER_SKELETON_LOOT)
            || location.equals(BOGGED_LOOT)
            || location.equals(PARCHED_LOOT)
            || location.getPath().equals("entities/witch")
            || location.getPath().equals("entities/pillager")
            || location.getPath().equals("entities/vindicator")
            || location.getPath().equals("entities/evoker")
            || location.getPath().equals("entities/ravager")
            || location.getPath().equals("entities/phantom")
            || location.getPath().equals("entities/slime")
            || location.getPath().equals("entities/magma_cube")
            || location.getPath().equals("entities/ghast")
            || location.getPath().equals("entities/hoglin")
            || location.getPath().equals("entities/piglin_brute")
            || location.getPath().equals("entities/guardian")
            || location.getPath().equals("entities/silverfish")
            || location.getPath().equals("entities/shulker");
    }

    /**
     * Returns the first offset whose running sum exceeds the roll. E.g. a roll of 80: 70 is not
     * above it but 85 is, so the offset is 1.
     */
    private static int rollWildLevelOffset() {
        int roll = RANDOM.nextInt(TOTAL_LEVEL_OFFSET_WEIGHT);
        int cumulative = 0;
        for (int offset = 0; offset < LEVEL_OFFSET_WEIGHTS.length; offset++) {
            cumulative += LEVEL_OFFSET_WEIGHTS[offset];
            if (roll < cumulative) return offset;
        }
        return LEVEL_OFFSET_WEIGHTS.length - 1;
    }

    /**
     * Makes up to 15 tries to place 3 skeletons; spots that fail the ground check are skipped, so
     * fewer may appear in cramped terrain.
     */
    private static void summonWitherSkeletonsAround(WitherBoss wither, ServerLevel level) {
        RandomSource rng = wither.getRandom();
        int spawned = 0;
        int attempts = 0;
        while (spawned < WITHER_SKELETON_SUMMON_COUNT && attempts < WITHER_SKELETON_SUMMON_COUNT * 5) {
            attempts++;
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // A random point in the 3 to 8 block ring, uniform in both angle and distance.
            double dist = WITHER_SKELETON_SUMMON_MIN_RADIUS
                + rng.nextDouble() * (WITHER_SKELETON_SUMMON_MAX_RADIUS - WITHER_SKELETON_SUMMON_MIN_RADIUS);
            int x = (int) Math.floor(wither.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(wither.getZ() + Math.sin(angle) * dist);
            // The height is the top surface of that column, ignoring leaves, so skeletons stand on
            // the ground below the Wither rather than at its height.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (!isValidGroundSpawnPos(level, pos)) continue;

            WitherSkeleton skeleton = EntityTypes.WITHER_SKELETON.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (skeleton == null) continue;

            // Centred on the block, with a random yaw.
            skeleton.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, rng.nextFloat() * 360f, 0f);
            // Runs the type's normal spawn setup before the entity is added.
            skeleton.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.MOB_SUMMONED, null);
            // Adding the skeleton fires ENTITY_LOAD, so summoned skeletons are scaled and rolled
            // like wild ones.
            level.addFreshEntity(skeleton);
            spawned++;
        }
    }

    private static boolean isValidGroundSpawnPos(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        // A spot needs a sturdy top face below, no fluid at the feet, and air in both the foot and
        // head blocks.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return false;
        if (!level.getFluidState(pos).isEmpty()) return false;
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    // Spawn the configured number of iron-armored, iron-axe Endermen around the player,
    // targeting them. Members are tracked in ENDERMAN_ARMY_MEMBER_UUIDS so the spellcaster
    // roll skips them.
    private static void spawnEndermanArmy(ServerPlayer player, ServerLevel level) {
        AdventurerModConfig.MobEvents.EndermanArmy cfg =
            AdventurerModConfig.INSTANCE.mobEvents.endermanArmy;
        RandomSource rng = level.getRandom();
        int spawned = 0;
        int attempts = 0;
        // A try fails only when create returns null, so normally exactly cfg.count Endermen
        // appear; the count × 4 cap ends the loop otherwise.
        while (spawned < cfg.count && attempts < cfg.count * 4) {
            attempts++;
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // Distance is uniform from 0 to spawnRadius, so spots cluster toward the player; they
            // are placed at the player's own height.
            double dist = rng.nextDouble() * cfg.spawnRadius;
            double x = player.getX() + Math.cos(angle) * dist;
            double z = player.getZ() + Math.sin(angle) * dist;
            double y = player.getY();

            EnderMan enderman = EntityTypes.ENDERMAN.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (enderman == null) continue;
            enderman.snapTo(x, y, z, rng.nextFloat() * 360f, 0f);
            enderman.finalizeSpawn(level, level.getCurrentDifficultyAt(enderman.blockPosition()),
                EntitySpawnReason.MOB_SUMMONED, null);

            // Gear goes on before addFreshEntity, so the load handler's sunlight-helmet step finds
            // the iron helmet and leaves it.
            equipEndermanArmyGear(enderman);

            enderman.setTarget(player);
            // Recorded before the entity is added, so the load handler sees the membership and
            // skips the spellcaster roll.
            ENDERMAN_ARMY_MEMBER_UUIDS.add(enderman.getUUID());
            level.addFreshEntity(enderman);
            // 100 portal particles around body height, plus the teleport sound for nearby players.
            level.sendParticles(ParticleTypes.PORTAL, x, y + 1.0, z, 100, 0.3, 1.0, 0.3, 1.0);
            level.playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0f, 1.0f);
            spawned++;
        }
    }

    /**
     * Every slot gets a drop chance of 0, so army gear never drops.
     */
    private static void equipEndermanArmyGear(EnderMan enderman) {
        enderman.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        enderman.setDropChance(EquipmentSlot.HEAD, 0f);
        enderman.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        enderman.setDropChance(EquipmentSlot.CHEST, 0f);
        enderman.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        enderman.setDropChance(EquipmentSlot.LEGS, 0f);
        enderman.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        enderman.setDropChance(EquipmentSlot.FEET, 0f);
        enderman.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        enderman.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    /** Debug hook — force-spawn the Endermen Army at a specific player. */
    public static void forceEndermanArmy(ServerPlayer target, ServerLevel level) {
        // Skips the night, overworld, level and chance checks and the once-per-night set.
        spawnEndermanArmy(target, level);
    }

    /**
     * Minimum spawn level for special mobs; 0 for everything else.
     */
    private static int minimumSpawnLevel(Mob mob) {
        // Minimum levels are applied after the player-based roll and cap in rollWildSpawnLevel.
        if (mob instanceof NightstalkerDrakeEntity) return 4;
        if (mob instanceof GoldenCreeperEntity) return 4;
        if (mob instanceof MinotaurEntity) return 2;
        return 0;
    }

    /** Roll a wild spawn level: playerLevel + weighted offset, clamped to min and max. */
    private static int rollWildSpawnLevel(Mob mob, int playerLevel) {
        // A player level of 0 gives 0 without rolling. Otherwise, e.g. level 13 with offset 4
        // gives 17, capped to 15. The minimum comes after the cap, so a level-0 player near a
        // drake still yields 4.
        int level = playerLevel > 0 ? Math.min(playerLevel + rollWildLevelOffset(), 15) : 0;
        return Math.max(level, minimumSpawnLevel(mob));
    }

    private static void awardBonusExperience(ServerLevel serverLevel, Mob killedMob) {
        // Only mobs with a tracked level earn bonus XP.
        int mobLevel = MobTierTracker.getLevel(killedMob.getUUID());
        if (mobLevel <= 0) return;

        double maxHealth = killedMob.getMaxHealth();
        double levelMultiplier = 1.0 + (mobLevel * mobLevel * MobScaler.XP_LEVEL_QUADRATIC_UNIT);
        // getMaxHealth includes every modifier, so mutant, power and General health also raise the
        // XP. E.g. a level-5 mob with 40 max health: 1 + 25 × 0.075 = 2.875, and 40 × 0.6 × 2.875
        // = 69 XP.
        int bonusXp = (int) Math.round(maxHealth * MobScaler.XP_PER_MAX_HEALTH_POINT * levelMultiplier);
        if (bonusXp <= 0) return;

        // Spawned as orbs at the mob's position, on top of its normal XP.
        ExperienceOrb.award(serverLevel, killedMob.position(), bonusXp);
    }

    /** General always drops 1 Emerald Coin — no chance roll. */
    private static void dropGuaranteedEmeraldCoin(ServerLevel serverLevel, Mob general) {
        Optional<Item> emeraldCoinOpt = BuiltInRegistries.ITEM.getOptional(EMERALD_COIN_ID);
        if (emeraldCoinOpt.isEmpty()) return;
        // Spawned at the mob's position as a plain item entity, apart from the loot table.
        ItemEntity itemEntity = new ItemEntity(serverLevel, general.getX(), general.getY(), general.getZ(), new ItemStack(emeraldCoinOpt.get()));
        serverLevel.addFreshEntity(itemEntity);
    }

    /** General kill drops 3x Old Bundle (guaranteed). */
    private static void dropGuaranteedGeneralOldBundles(ServerLevel serverLevel, Mob general) {
        Optional<Item> bundleOpt = BuiltInRegistries.ITEM.getOptional(OLD_BUNDLE_ID);
        if (bundleOpt.isEmpty()) return;
        // The type is chosen once, so all three bundles share it.
        OldBundleItem.BundleType type = generalOldBundleType(general);
        for (int i = 0; i < GENERAL_OLD_BUNDLE_DROP_COUNT; i++) {
            ItemStack stack = new ItemStack(bundleOpt.get());
            stack.set(ModDataComponents.BUNDLE_TYPE, type);
            ItemEntity itemEntity = new ItemEntity(serverLevel, general.getX(), general.getY(), general.getZ(), stack);
            serverLevel.addFreshEntity(itemEntity);
        }
    }

    private static OldBundleItem.BundleType generalOldBundleType(Mob mob) {
        // Piglin-family and hoglin-family Generals drop Nether bundles; every other type drops
        // Undead ones.
        return switch (BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath()) {
            case "zombified_piglin", "piglin", "piglin_brute", "hoglin", "zoglin" -> OldBundleItem.BundleType.NETHER;
            default -> OldBundleItem.BundleType.UNDEAD;
        };
    }

    private static void dropGeneralRiftCrystalChance(ServerLevel serverLevel, Mob general) {
        // The roll comes first, so the registry is read only on the 10% of kills that win.
        if (RANDOM.nextFloat() >= GENERAL_RIFT_CRYSTAL_DROP_CHANCE) return;
        Optional<Item> riftOpt = BuiltInRegistries.ITEM.getOptional(RIFT_CRYSTAL_ID);
        if (riftOpt.isEmpty()) return;
        ItemEntity itemEntity = new ItemEntity(serverLevel, general.getX(), general.getY(), general.getZ(), new ItemStack(riftOpt.get()));
        serverLevel.addFreshEntity(itemEntity);
    }

    /**
     * Can be called again at any time: each modifier is removed before it is re-added, so the
     * stats reflect only the latest level, and health is refilled to the new maximum. Also records
     * tier, level and arrow damage ratio in MobTierTracker.
     */
    public static void applyScale(Mob mob, int advLevel) {
        AdventurerModConfig.MobScaling scaling = AdventurerModConfig.INSTANCE.mobScaling;
        // Mini-bosses use the configured multiplier for armor directly, 0.6 of it for health and
        // 1.4 of it for attack; other mobs use 1.0 for all three.
        double bossMultiplier = isMiniBoss(mob) ? scaling.miniBossScaleMultiplier : 1.0;
        double healthMultiplier = isMiniBoss(mob) ? bossMultiplier * MobScaler.MINI_BOSS_HEALTH_MULTIPLIER : bossMultiplier;
        double attackMultiplier = isMiniBoss(mob) ? bossMultiplier * MobScaler.MINI_BOSS_DAMAGE_MULTIPLIER : bossMultiplier;
        // The test is strictly greater, so at exactly lateGameScaleMinLevel the late-game
        // multiplier is not applied.
        double lateGameMultiplier = advLevel > scaling.lateGameScaleMinLevel ? scaling.lateGameScaleMultiplier : 1.0;
        // Health uses ADD_MULTIPLIED_BASE, so the bonus is a fraction of base health; e.g.
        // healthPerLevel 0.1 at level 5 adds 0.5, turning 20 base health into 30.
        double healthBonus = advLevel * scaling.healthPerLevel * healthMultiplier * lateGameMultiplier;
        // Speed ignores the mini-boss and late-game multipliers.
        double speedBonus   = advLevel * scaling.speedPerLevel;
        double armorBonus  = advLevel * scaling.armorPerLevel * bossMultiplier * lateGameMultiplier;
        // Attack and armor bonuses are flat points added to the base.
        double attackDamage = advLevel * scaling.damagePerLevel * attackMultiplier * lateGameMultiplier;

        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(MOB_HEALTH);
            health.addPermanentModifier(new AttributeModifier(MOB_HEALTH, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            mob.setHealth(mob.getMaxHealth());
        }

        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(MOB_DAMAGE);
            damage.addPermanentModifier(new AttributeModifier(MOB_DAMAGE, attackDamage, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        // Drakes keep their own speed: any earlier MOB_SPEED is removed and none is added.
        if (speed != null && !(mob instanceof NightstalkerDrakeEntity)) {
            speed.removeModifier(MOB_SPEED);
            speed.addPermanentModifier(new AttributeModifier(MOB_SPEED, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        } else if (speed != null) {
            speed.removeModifier(MOB_SPEED);
        }

        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(MOB_ARMOR);
            armor.addPermanentModifier(new AttributeModifier(MOB_ARMOR, armorBonus, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.removeModifier(MOB_SCALE);
            // Size grows by scalePerLevel of the base per level, on the same base-multiplier basis
            // as health.
            scale.addPermanentModifier(new AttributeModifier(MOB_SCALE, advLevel * scaling.scalePerLevel, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }

        // Tier 1 = lvl ≤3, Tier 2 = lvl 4-6, Tier 3 = lvl 7+
        int tier = advLevel <= 3 ? 1 : (advLevel <= 6 ? 2 : 3);
        MobTierTracker.setTier(mob.getUUID(), tier);
        MobTierTracker.setLevel(mob.getUUID(), advLevel);
        // Clients learn the new level right away.
        MobLevelSyncHandler.broadcastLevel(mob);

        // Record the final-to-base melee damage ratio so arrows fired by this mob can be scaled to match.
        AttributeInstance dmgAttr = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        // E.g. a base of 3 and a final value of 6 give 2.0. getValue counts the modifiers present
        // now; mutant and General modifiers, added after this call on load, do not enter the ratio
        // until applyScale runs again.
        double meleeBase = dmgAttr != null ? dmgAttr.getBaseValue() : 3.0;
        double meleeFinal = dmgAttr != null ? dmgAttr.getValue() : meleeBase + attackDamage;
        // A base of 0 gives a ratio of 1.0, so arrows stay unchanged rather than dividing by zero.
        MobTierTracker.setDamageMultiplier(mob.getUUID(), meleeBase > 0 ? meleeFinal / meleeBase : 1.0);
    }

    /**
     * Boss-tier level → stat scaling. Unlike {@link #applyScale} it uses a
     * fixed level and does NOT touch movement speed or size. Used for the
     * Wither and Ender Dragon, which scale to {@code witherBossLevel}
     * regardless of the player's own level.
     */
    private static void applyBossScale(Mob mob, int advLevel) {
        AdventurerModConfig.MobScaling scaling = AdventurerModConfig.INSTANCE.mobScaling;
        // Unlike applyScale, bosses use bossScaleMultiplier for all three stats and no late-game
        // multiplier.
        double healthBonus = advLevel * scaling.healthPerLevel * scaling.bossScaleMultiplier;
        double armorBonus  = advLevel * scaling.armorPerLevel  * scaling.bossScaleMultiplier;
        double attackDamage = advLevel * scaling.damagePerLevel * scaling.bossScaleMultiplier;

        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // On reload the modifier is already there, so the saved current health is kept instead
            // of a full heal; a fresh boss starts at its new maximum.
            boolean alreadyScaled = health.hasModifier(MOB_HEALTH);
            float previousHealth = mob.getHealth();
            health.removeModifier(MOB_HEALTH);
            health.addPermanentModifier(new AttributeModifier(
                MOB_HEALTH, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            mob.setHealth(alreadyScaled ? previousHealth : mob.getMaxHealth());
        }

        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.removeModifier(MOB_DAMAGE);
            damage.addPermanentModifier(new AttributeModifier(
                MOB_DAMAGE, attackDamage, AttributeModifier.Operation.ADD_VALUE));
        }

        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(MOB_ARMOR);
            armor.addPermanentModifier(new AttributeModifier(
                MOB_ARMOR, armorBonus, AttributeModifier.Operation.ADD_VALUE));
        }

        // Bosses are always tier 3; the level is broadcast by the load handler after this returns.
        MobTierTracker.setTier(mob.getUUID(), 3);
        MobTierTracker.setLevel(mob.getUUID(), advLevel);

        // Same damage-ratio capture as applyScale().
        AttributeInstance dmgAttr = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        double meleeBase = dmgAttr != null ? dmgAttr.getBaseValue() : 3.0;
        double meleeFinal = dmgAttr != null ? dmgAttr.getValue() : meleeBase + attackDamage;
        MobTierTracker.setDamageMultiplier(mob.getUUID(), meleeBase > 0 ? meleeFinal / meleeBase : 1.0);
    }

    private static void applyFallDamageReduction(Mob mob) {
        AttributeInstance fallDamage = mob.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER);
        if (fallDamage == null) return;
        fallDamage.removeModifier(MOB_FALL_DAMAGE_REDUCTION);
        // -0.5 as ADD_MULTIPLIED_TOTAL multiplies the final fall-damage multiplier by 0.5, halving
        // fall damage.
        fallDamage.addPermanentModifier(new AttributeModifier(MOB_FALL_DAMAGE_REDUCTION, -0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    // ── Power System ──

    private static void applyMobPower(Mob mob, ServerLevel serverLevel) {
        // Uniform pick over every MobPower value; a value without a case below is only recorded.
        MobPower power = MobPower.values()[RANDOM.nextInt(MobPower.values().length)];
        // The per-hit handler reads this value to apply fire or slowness.
        MobTierTracker.setPower(mob.getUUID(), power);
        AdventurerModConfig.MobPowerTuning powers = AdventurerModConfig.INSTANCE.mobPowers;

        switch (power) {
            case BURNER -> {
                AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) {
                    speed.removeModifier(BURNER_SPEED);
                    // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 plus the bonus, on top
                    // of the level modifier.
                    speed.addPermanentModifier(new AttributeModifier(BURNER_SPEED, powers.burnerSpeedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
                if (health != null) {
                    health.removeModifier(BURNER_HEALTH);
                    // A flat change to max health; current health is clamped down rather than
                    // refilled.
                    health.addPermanentModifier(new AttributeModifier(BURNER_HEALTH, powers.burnerHealthPenalty, AttributeModifier.Operation.ADD_VALUE));
                    mob.setHealth(Math.min(mob.getHealth(), mob.getMaxHealth()));
                }
                MobGoalHelper.addAmbientParticleGoal(mob, serverLevel, ParticleTypes.FLAME, 5);
                // Burner mobs holding a bow also get Flame on it.
                enchantMainhandBowWithFlame(mob, serverLevel);
            }
            case TANK -> {
                AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
                if (scale != null) {
                    scale.removeModifier(TANK_SCALE);
                    // ADD_MULTIPLIED_TOTAL multiplies the already-scaled value by 1 plus the
                    // bonus; e.g. a bonus of 0.5 makes it 1.5 times larger.
                    scale.addPermanentModifier(new AttributeModifier(TANK_SCALE, powers.tankScaleBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
                if (health != null) {
                    health.removeModifier(TANK_HEALTH);
                    health.addPermanentModifier(new AttributeModifier(TANK_HEALTH, powers.tankHealthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    mob.setHealth(mob.getMaxHealth());
                }
                AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) {
                    speed.removeModifier(TANK_SPEED);
                    speed.addPermanentModifier(new AttributeModifier(TANK_SPEED, powers.tankSpeedPenalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }
            case RUNNER -> {
                AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
                if (scale != null) {
                    scale.removeModifier(RUNNER_SCALE);
                    scale.addPermanentModifier(new AttributeModifier(RUNNER_SCALE, powers.runnerScalePenalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
                if (health != null) {
                    health.removeModifier(RUNNER_HEALTH);
                    // A negative value here shrinks the total; e.g. -0.3 leaves 0.7 times the
                    // previous max health, and health is then set to that new maximum.
                    health.addPermanentModifier(new AttributeModifier(RUNNER_HEALTH, powers.runnerHealthPenalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    mob.setHealth(mob.getMaxHealth());
                }
                AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) {
                    speed.removeModifier(RUNNER_SPEED_EFFECT);
                    speed.addPermanentModifier(new AttributeModifier(RUNNER_SPEED_EFFECT, powers.runnerSpeedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }
            case FROZEN -> {
                AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
                if (speed != null) {
                    speed.removeModifier(FROZEN_SPEED);
                    speed.addPermanentModifier(new AttributeModifier(FROZEN_SPEED, powers.frozenSpeedPenalty, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
                if (health != null) {
                    health.removeModifier(FROZEN_HEALTH);
                    health.addPermanentModifier(new AttributeModifier(FROZEN_HEALTH, powers.frozenHealthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    mob.setHealth(mob.getMaxHealth());
                }
                // Frozen mobs get snowflake particles; the slowness on hit comes from the
                // AFTER_DAMAGE handler.
                MobGoalHelper.addAmbientParticleGoal(mob, serverLevel, ParticleTypes.SNOWFLAKE, 5);
            }
            default -> {
            }
        }
    }

    private static void enchantMainhandBowWithFlame(Mob mob, ServerLevel serverLevel) {
        ItemStack mainhand = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        // Only a bow in the main hand; a bow that already has Flame is left alone.
        if (!mainhand.is(Items.BOW)) return;
        var flame = serverLevel.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.FLAME);
        if (net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(flame, mainhand) > 0) return;
        mainhand.enchant(flame, 1);
    }

    private static float getNoPowerChance(int advLevel) {
        // Callers pass 2 or more, so level 2 reads index 0 and every level from 8 up reads index
        // 6; the config array needs at least 7 entries.
        int clampedLevel = Math.min(advLevel, 8);
        float[] cfg = AdventurerModConfig.INSTANCE.mobScaling.noPowerChanceByLevel;
        return cfg[clampedLevel - 2];
    }

    /**
     * Maps a scaled mob's level to the spell tier it casts, clamped to 0-11.
     */
    private static int mobSpellTier(int mobLevel) {
        // E.g. level 14 casts at tier 11 and level 5 at tier 5.
        return Math.max(0, Math.min(11, mobLevel));
    }

    // ── Mutant ──
    private static void applyMutant(Mob mob) {
        // Every bonus is a multiplier on the total, so it compounds with the level and power
        // modifiers already present.
        AdventurerModConfig.MutantTuning mutant = AdventurerModConfig.INSTANCE.mutantTuning;
        // Size — the defining feature, applied first
        AttributeInstance scale = mob.getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.removeModifier(MUTANT_SCALE);
            scale.addPermanentModifier(new AttributeModifier(
                MUTANT_SCALE, mutant.mutantScaleBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Health — configured bonus ×1.5
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(MUTANT_HEALTH);
            // E.g. a configured bonus of 0.5 becomes 0.75, so max health ends 1.75 times its
            // previous value, and health is refilled.
            health.addPermanentModifier(new AttributeModifier(
                MUTANT_HEALTH, mutant.mutantHealthBonus * MobScaler.MUTANT_EXTRA_STRENGTH_MULTIPLIER, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            mob.setHealth(mob.getMaxHealth());
        }
        // Speed — configured bonus
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(MUTANT_SPEED);
            speed.addPermanentModifier(new AttributeModifier(
                MUTANT_SPEED, mutant.mutantSpeedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // Attack — flat add, configured bonus ×1.5
        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.removeModifier(MUTANT_ATTACK);
            // Flat attack points, added before any multiply-total modifier is applied, so a later
            // General boost also scales them.
            attack.addPermanentModifier(new AttributeModifier(
                MUTANT_ATTACK, mutant.mutantAttackBonus * MobScaler.MUTANT_EXTRA_STRENGTH_MULTIPLIER, AttributeModifier.Operation.ADD_VALUE));
        }
        // Armor — flat
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(MUTANT_ARMOR);
            armor.addPermanentModifier(new AttributeModifier(
                MUTANT_ARMOR, mutant.mutantArmorBonus, AttributeModifier.Operation.ADD_VALUE));
        }

        // Recorded so other code can tell mutants apart through the tracker.
        MobTierTracker.setMutant(mob.getUUID(), true);
    }

    // ── General (level ≥8 elite roll) ──
    // Netherite gear, boosted health/attack, and the given player as target.
    private static void applyGeneral(Mob mob, ServerLevel serverLevel, ServerPlayer target) {
        // The kill handler reads this flag for General drops, and the load handler reads it on
        // reload.
        MobTierTracker.setGeneral(mob.getUUID(), true);

        // Armor: Netherite + Protection 2
        equipGeneralArmorPiece(mob, EquipmentSlot.HEAD,  serverLevel);
        equipGeneralArmorPiece(mob, EquipmentSlot.CHEST, serverLevel);
        equipGeneralArmorPiece(mob, EquipmentSlot.LEGS,  serverLevel);
        equipGeneralArmorPiece(mob, EquipmentSlot.FEET,  serverLevel);

        // Weapon: skeleton family gets a Power V bow (keeping an existing bow); every other
        // mob gets a Sharpness III Netherite sword or axe. Replaces any weapon it already had.
        if (isSkeletonFamily(mob)) {
            // Copying an existing bow keeps its current enchantments before Power V is added.
            ItemStack existingMainhand = mob.getItemBySlot(EquipmentSlot.MAINHAND);
            ItemStack bowStack = existingMainhand.is(Items.BOW)
                ? existingMainhand.copy()
                : new ItemStack(Items.BOW);
            var power = serverLevel.registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.POWER);
            bowStack.enchant(power, GENERAL_SKELETON_BOW_POWER_LEVEL);
            mob.setItemSlot(EquipmentSlot.MAINHAND, bowStack);
            // Drop chance 0: General weapons and armor never drop.
            mob.setDropChance(EquipmentSlot.MAINHAND, 0f);
        } else {
            // Even odds of a Netherite sword or axe.
            boolean sword = RANDOM.nextBoolean();
            net.minecraft.world.item.Item weapon = sword ? Items.NETHERITE_SWORD : Items.NETHERITE_AXE;
            ItemStack weaponStack = new ItemStack(weapon);
            MobScaler.enchantStack(weaponStack, net.minecraft.world.item.enchantment.Enchantments.SHARPNESS, 3, serverLevel);
            mob.setItemSlot(EquipmentSlot.MAINHAND, weaponStack);
            mob.setDropChance(EquipmentSlot.MAINHAND, 0f);
        }

        // Offhand: cosmetic Dragon's Breath if the slot is empty.
        if (mob.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty()) {
            // Fills the offhand only if it is empty, and the item never drops.
            mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.DRAGON_BREATH));
            mob.setDropChance(EquipmentSlot.OFFHAND, 0f);
        }

        // Stats: +100% max health and +30% attack on top of the level scaling
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(GENERAL_HEALTH);
            // ADD_MULTIPLIED_TOTAL with 1.0 doubles the final max health, e.g. 60 becomes 120, and
            // with 0.30 turns 10 attack into 13.
            health.addPermanentModifier(new AttributeModifier(GENERAL_HEALTH, GENERAL_HEALTH_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            mob.setHealth(mob.getMaxHealth());
        }
        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.removeModifier(GENERAL_ATTACK);
            attack.addPermanentModifier(new AttributeModifier(GENERAL_ATTACK, GENERAL_DAMAGE_BONUS, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        MobGoalHelper.addAmbientParticleGoal(mob, serverLevel, ParticleTypes.SCULK_SOUL, 5);

        serverLevel.playSound(null, mob.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 2.0f, 1.0f);
        // The General starts hunting the given player at once.
        mob.setTarget(target);
    }

    public static void forceGeneral(Mob mob, ServerLevel level, ServerPlayer target) {
        // Unlike the load path, this checks neither hostility, level nor the ineligible lists.
        applyGeneral(mob, level, target);
        // Generals always get 2 spells (mirrors the ENTITY_LOAD path); Endermen Army members don't cast.
        if (!ENDERMAN_ARMY_MEMBER_UUIDS.contains(mob.getUUID())) {
            int mobLevel = MobTierTracker.getLevel(mob.getUUID());
            // A mob with no tracked level casts at the target player's level.
            if (mobLevel <= 0) mobLevel = PlayerDataManager.get(target).level;
            MobTierTracker.setSpellcaster(mob.getUUID(), true);
            MobGoalHelper.addSpellAttackGoal(mob, mobSpellTier(mobLevel), 2);
            MobGoalHelper.addAmbientParticleGoal(mob, level, ParticleTypes.ENCHANT, 5);
        }
    }

    private static void equipGeneralArmorPiece(Mob mob, EquipmentSlot slot, ServerLevel serverLevel) {
        // Called only with the four armor slots; any other slot throws.
        Item armorItemType = switch (slot) {
            case HEAD  -> Items.NETHERITE_HELMET;
            case CHEST -> Items.NETHERITE_CHESTPLATE;
            case LEGS  -> Items.NETHERITE_LEGGINGS;
            case FEET  -> Items.NETHERITE_BOOTS;
            default -> throw new IllegalStateException("Not an armor slot: " + slot);
        };
        ItemStack stack = new ItemStack(armorItemType);
        // Every piece overwrites the slot, unlike equipArmorPiece, which keeps existing gear.
        MobScaler.enchantStack(stack, net.minecraft.world.item.enchantment.Enchantments.PROTECTION, GENERAL_ARMOR_PROTECTION_LEVEL, serverLevel);
        mob.setItemSlot(slot, stack);
        mob.setDropChance(slot, 0f);
    }

    // ── Gear Equipping ──

    private static boolean isHumanoidGearEligible(Mob mob) {
        // Matched by registry path, so only these vanilla types get rolled gear.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
        return switch (path) {
            case "zombie", "husk", "drowned",
                 "zombie_villager", "zombified_piglin",
                 "skeleton", "stray", "wither_skeleton", "bogged", "parched" -> true;
            default -> false;
        };
    }

    private static boolean isSkeletonFamily(Mob mob) {
        // Skeleton-family mobs get bow Power rolls and, as Generals, a Power V bow instead of a
        // melee weapon.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
        return path.equals("skeleton") || path.equals("stray") || path.equals("wither_skeleton")
            || path.equals("bogged") || path.equals("parched");
    }

    private static void applyGear(Mob mob, int advLevel, ServerLevel serverLevel) {
        // One tier is rolled for the whole mob; then each armor slot and the weapon roll
        // separately.
        GearTier tier = rollGearTier(advLevel);
        if (tier == GearTier.NONE) return;

        boolean enchanted = (tier == GearTier.ENCHANTED_IRON || tier == GearTier.ENCHANTED_DIAMOND);

        // Each slot has a 20% chance, so 0.8 pieces on average and all four only 0.2⁴ = 0.16% of
        // the time.
        equipArmorPiece(mob, EquipmentSlot.HEAD,  tier, enchanted, serverLevel);
        equipArmorPiece(mob, EquipmentSlot.CHEST, tier, enchanted, serverLevel);
        equipArmorPiece(mob, EquipmentSlot.LEGS,  tier, enchanted, serverLevel);
        equipArmorPiece(mob, EquipmentSlot.FEET,  tier, enchanted, serverLevel);

        equipWeapon(mob, tier, enchanted, serverLevel);
    }

    private static GearTier rollGearTier(int advLevel) {
        // Level 2 reads row 0 and levels 8 to 15 read row 6; callers pass 2 or more. E.g. level 4
        // with r = 0.6: the sums run 0.45, 0.55, 0.70, giving CHAINMAIL. The last row's weights
        // total 0.90, so rolls of 0.90 or more also give NONE, 30% in all.
        int clampedLevel = Math.min(advLevel, 8);  // 8+ all use terminal row
        TierWeight[] row = GEAR_TABLE[clampedLevel - 2];
        float r = RANDOM.nextFloat();
        float cumulative = 0f;
        for (TierWeight tw : row) {
            cumulative += tw.weight();
            if (r < cumulative) return tw.tier();
        }
        return GearTier.NONE;
    }

    private static void equipArmorPiece(Mob mob, EquipmentSlot slot, GearTier tier, boolean enchanted, ServerLevel serverLevel) {
        // Slot already equipped — leave it alone.
        if (!mob.getItemBySlot(slot).isEmpty()) return;
        // Each slot rolls its own 20% independently.
        if (RANDOM.nextFloat() >= ARMOR_PIECE_CHANCE) return;
        ItemStack stack = new ItemStack(armorItem(tier, slot));
        // Enchanted tiers get Protection II on every piece.
        if (enchanted) {
            MobScaler.enchantStack(stack, net.minecraft.world.item.enchantment.Enchantments.PROTECTION, 2, serverLevel);
        }
        mob.setItemSlot(slot, stack);
        // Drop chance stays at the vanilla default.
    }

    private static void equipWeapon(Mob mob, GearTier tier, boolean enchanted, ServerLevel serverLevel) {
        // A mob already holding something, such as a skeleton's bow, keeps it.
        if (!mob.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) return;
        Item item;
        if (RANDOM.nextFloat() < SWORD_CHANCE) {
            item = swordItem(tier);
        } else if (RANDOM.nextFloat() < AXE_CHANCE) {
            item = axeItem(tier);
        } else {
            return;
        }
        ItemStack stack = new ItemStack(item);
        if (enchanted) {
            // Enchanted tiers get Sharpness II on the weapon.
            MobScaler.enchantStack(stack, net.minecraft.world.item.enchantment.Enchantments.SHARPNESS, 2, serverLevel);
        }
        mob.setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    private static void enchantStack(ItemStack stack, net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> enchantmentKey, int level, ServerLevel serverLevel) {
        // Resolved through the level's registries; getOrThrow throws for a key that is not
        // registered.
        var enchantment = serverLevel.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
            .getOrThrow(enchantmentKey);
        stack.enchant(enchantment, level);
    }

    private static Item armorItem(GearTier tier, EquipmentSlot slot) {
        return switch (tier) {
            // applyGear returns on NONE before any item lookup.
            case NONE -> throw new IllegalStateException("armorItem called with NONE tier");
            case LEATHER -> switch (slot) {
                case HEAD  -> Items.LEATHER_HELMET;
                case CHEST -> Items.LEATHER_CHESTPLATE;
                case LEGS  -> Items.LEATHER_LEGGINGS;
                case FEET  -> Items.LEATHER_BOOTS;
                default -> throw new IllegalStateException("Not an armor slot: " + slot);
            };
            case CHAINMAIL -> switch (slot) {
                case HEAD  -> Items.CHAINMAIL_HELMET;
                case CHEST -> Items.CHAINMAIL_CHESTPLATE;
                case LEGS  -> Items.CHAINMAIL_LEGGINGS;
                case FEET  -> Items.CHAINMAIL_BOOTS;
                default -> throw new IllegalStateException("Not an armor slot: " + slot);
            };
            case IRON, ENCHANTED_IRON -> switch (slot) {
                case HEAD  -> Items.IRON_HELMET;
                case CHEST -> Items.IRON_CHESTPLATE;
                case LEGS  -> Items.IRON_LEGGINGS;
                case FEET  -> Items.IRON_BOOTS;
                default -> throw new IllegalStateException("Not an armor slot: " + slot);
            };
            case DIAMOND, ENCHANTED_DIAMOND -> switch (slot) {
                case HEAD  -> Items.DIAMOND_HELMET;
                case CHEST -> Items.DIAMOND_CHESTPLATE;
                case LEGS  -> Items.DIAMOND_LEGGINGS;
                case FEET  -> Items.DIAMOND_BOOTS;
                default -> throw new IllegalStateException("Not an armor slot: " + slot);
            };
        };
    }

    private static Item swordItem(GearTier tier) {
        return switch (tier) {
            case NONE -> throw new IllegalStateException("swordItem called with NONE tier");
            // Leather and chainmail tiers pair with wooden and stone weapons respectively.
            case LEATHER -> Items.WOODEN_SWORD;
            case CHAINMAIL -> Items.STONE_SWORD;
            case IRON, ENCHANTED_IRON -> Items.IRON_SWORD;
            case DIAMOND, ENCHANTED_DIAMOND -> Items.DIAMOND_SWORD;
        };
    }

    private static Item axeItem(GearTier tier) {
        return switch (tier) {
            case NONE -> throw new IllegalStateException("axeItem called with NONE tier");
            case LEATHER -> Items.WOODEN_AXE;
            case CHAINMAIL -> Items.STONE_AXE;
            case IRON, ENCHANTED_IRON -> Items.IRON_AXE;
            case DIAMOND, ENCHANTED_DIAMOND -> Items.DIAMOND_AXE;
        };
    }

    private static int getBowPowerLevel(int advLevel) {
        int clampedLevel = Math.min(advLevel, 8);
        // Levels 2–7 map to Power 1–4 and levels from 8 up to Power 5; e.g. level 5 gives Power 3.
        // Callers pass 2 or more.
        return switch (clampedLevel) {
            case 2     -> 1;
            case 3, 4  -> 2;
            case 5, 6  -> 3;
            case 7     -> 4;
            default    -> 5;   // 8+
        };
    }

    private static void maybeEnchantBowWithPower(Mob mob, int advLevel, ServerLevel serverLevel) {
        if (!isSkeletonFamily(mob)) return;
        ItemStack mainhand = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        if (!mainhand.is(Items.BOW)) return;
        // The 10% roll is made only for a skeleton-family mob already holding a bow.
        if (RANDOM.nextFloat() >= BOW_ENCHANT_CHANCE) return;

        // Don't stack onto a bow that already carries Power.
        var power = serverLevel.registryAccess()
            .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
            .getOrThrow(net.minecraft.world.item.enchantment.Enchantments.POWER);
        // A bow that already carries Power, whether from spawn enchanting or otherwise, keeps its
        // level.
        if (net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(power, mainhand) > 0) return;

        mainhand.enchant(power, getBowPowerLevel(advLevel));
    }

    // ── Sunlight Protection ──
    private static void preventSunlightBurning(Mob mob) {
        // Vanilla undead do not burn in sunlight while wearing a head item. This fills only an
        // empty head slot, and the helmet never drops.
        if (!mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return;
        mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        mob.setDropChance(EquipmentSlot.HEAD, 0f);
    }
}
