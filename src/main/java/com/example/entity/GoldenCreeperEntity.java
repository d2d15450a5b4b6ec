/*
 * A Creeper variant that runs from players instead of attacking them, gives off spark and wax
 * particles, and plays its own sounds when it spawns and dies. It ignores lightning and
 * right-clicks. It spawns only in dark places that also pass the usual mob spawn checks. When a
 * player is credited with the kill, that player gets an advancement.
 */
package com.example.entity;

import com.example.AdvancementUtil;
import com.example.mobs.MobGoalHelper;
import com.example.sound.ModSoundEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class GoldenCreeperEntity extends Creeper {

    private static final float FLEE_RADIUS = 10f;

    public static final Identifier LOOT_TABLE_ID = Identifier.fromNamespaceAndPath("adventurermod", "entities/golden_creeper");

    public GoldenCreeperEntity(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Creeper.createAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /**
     * Does not call super, so none of the parent Creeper's goals are added and only the goals
     * below run.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Flees players within FLEE_RADIUS blocks, moving at 1.0 speed when the player is farther
        // away and 1.2 when close.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, FLEE_RADIUS, 1.0, 1.2));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        // The particle goals need a ServerLevel, so an instance on the client gets none of them.
        if (this.level() instanceof ServerLevel serverLevel) {
            MobGoalHelper.addAmbientParticleGoal(this, serverLevel, ParticleTypes.ELECTRIC_SPARK, 5);
            MobGoalHelper.addAmbientParticleGoal(this, serverLevel, ParticleTypes.WAX_ON, 7);
        }
    }

    // Never deals melee damage.
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        return false;
    }

    /**
     * Left empty so a lightning strike neither powers this creeper nor runs the parent's lightning
     * damage and fire.
     */
    @Override
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Always returns PASS, which skips the parent's handling of items that ignite a creeper.
        return InteractionResult.PASS;
    }

    @Override
    public void die(DamageSource cause) {
        // Sends the explosion visual and the custom death sound before super.die, while the entity
        // is still in place.
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    getX(), getY() + 0.5, getZ(),
                    1, 0, 0, 0, 0);
            serverLevel.playSound(null, getX(), getY(), getZ(), ModSoundEvents.GOLDEN_CREEPER_DEATH, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
        // getEntity returns the entity credited with the kill, so a player who kills it with a
        // projectile also gets the advancement.
        if (cause.getEntity() instanceof ServerPlayer player) {
            AdvancementUtil.grant(player, "golden_creeper_advancement");
        }
        super.die(cause);
    }

    @Override
    public SoundEvent getDeathSound() {
        // Returns no vanilla death sound, so only the custom sound played in die is heard.
        return null;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                         EntitySpawnReason spawnReason,
                                         SpawnGroupData spawnGroupData) {
        // Runs the parent's spawn setup first, then plays the spawn cue at the low volume of 0.1.
        spawnGroupData = super.finalizeSpawn(level, difficulty, spawnReason, spawnGroupData);
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, getX(), getY(), getZ(), ModSoundEvents.GOLDEN_CREEPER_SPAWN, SoundSource.NEUTRAL, 0.1f, 1.0f);
        }
        return spawnGroupData;
    }

    public static boolean checkSpawnRules(EntityType<GoldenCreeperEntity> type, ServerLevelAccessor levelAccessor,
                                           EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Raw brightness runs from 0 to 15, so only spots at light level 4 or darker pass. The
        // standard checks run only after this passes.
        return levelAccessor.getMaxLocalRawBrightness(pos) <= 4
                && Mob.checkMobSpawnRules(type, levelAccessor, reason, pos, random);
    }
}
