package com.example.spells;

import com.example.PlayerData;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

/**
 * Necromancer: summons 2 undead spirits (+1 per 3 magic tiers) for 60 s.
 * Spirits are zombies wearing copies of the caster's armor and held items
 * (never dropped). They have no targeting of their own: they fight whatever
 * the caster attacks or is attacked by ({@link #aggroSpiritsOnto}), follow
 * the caster, and vanish when their time is up or the caster leaves.
 */
public class NecromancerSpell implements Spell {

    private static final int LIFETIME_TICKS = 20 * 60;
    private static final int UPKEEP_INTERVAL_TICKS = 10;
    private static final double FOLLOW_DISTANCE = 6.0;
    private static final double TELEPORT_DISTANCE = 24.0;
    private static final String SPIRIT_TAG = "adventurermod_spirit";
    private static final EquipmentSlot[] GEAR_SLOTS = { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };

    /** Spirit UUID → owner UUID. */
    private static final Map<UUID, UUID> OWNERS = new HashMap<>();
    /** Spirit UUID → spirit. */
    private static final Map<UUID, Mob> SPIRITS = new HashMap<>();

    @Override public String id()            { return "necromancer"; }
    @Override public int    manaCost()      { return 150; }
    @Override public int    cooldownTicks() { return 20 * 90; }
    @Override public double expReward()     { return 40.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        int count = 2 + SpellApplier.getMagicTier(data) / 3;
        for (int i = 0; i < count; i++) {
            Mob spirit = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
            if (spirit == null) continue;
            double angle = 2 * Math.PI * i / count;
            spirit.snapTo(player.getX() + Math.cos(angle) * 1.5, player.getY(), player.getZ() + Math.sin(angle) * 1.5,
                    player.getYRot(), 0f);
            for (EquipmentSlot slot : GEAR_SLOTS) {
                spirit.setItemSlot(slot, player.getItemBySlot(slot).copy());
                spirit.setDropChance(slot, 0f);
            }
            clearTargetGoals(spirit);
            // Sunlight must not burn them away.
            spirit.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, LIFETIME_TICKS, 0, false, false));
            spirit.addTag(SPIRIT_TAG);
            // Known before it joins the level, so the load check keeps it.
            OWNERS.put(spirit.getUUID(), player.getUUID());
            SPIRITS.put(spirit.getUUID(), spirit);
            level.addFreshEntity(spirit);
            level.sendParticles(ParticleTypes.SOUL, spirit.getX(), spirit.getY() + 1.0, spirit.getZ(), 30, 0.3, 0.8, 0.3, 0.05);

            UUID ownerId = player.getUUID();
            DelayedTask.repeat(UPKEEP_INTERVAL_TICKS, LIFETIME_TICKS / UPKEEP_INTERVAL_TICKS, () -> upkeep(spirit, ownerId));
            DelayedTask.schedule(LIFETIME_TICKS, () -> dismiss(spirit));
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /** True if {@code entity} is one of {@code owner}'s spirits. */
    public static boolean isSpiritOf(LivingEntity entity, ServerPlayer owner) {
        return owner.getUUID().equals(OWNERS.get(entity.getUUID()));
    }

    /** Sends all of the owner's spirits after {@code target} (never the owner or the owner's own). */
    public static void aggroSpiritsOnto(ServerPlayer owner, LivingEntity target) {
        if (target == owner || PetFilter.isOwnedByCaster(target, owner)) return;
        for (Map.Entry<UUID, UUID> e : OWNERS.entrySet()) {
            if (!e.getValue().equals(owner.getUUID())) continue;
            Mob spirit = SPIRITS.get(e.getKey());
            if (spirit != null && spirit.isAlive()) spirit.setTarget(target);
        }
    }

    /**
     * Spirits never turn into something else: a converting spirit (e.g. a
     * drowning zombie) or a villager a spirit killed leaves no converted mob.
     * Spirits reloaded from disk (left over from an earlier session) vanish.
     */
    public static void registerConversionPrevention() {
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, conversionContext) -> {
            LivingEntity killer = previous.getLastHurtByMob();
            if (OWNERS.containsKey(previous.getUUID()) || (killer != null && OWNERS.containsKey(killer.getUUID()))) {
                converted.discard();
                forget(previous.getUUID());
            }
        });
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity.entityTags().contains(SPIRIT_TAG) && !OWNERS.containsKey(entity.getUUID())) entity.discard();
        });
    }

    /** Keeps a spirit on its owner's side; false once it is gone. */
    private static boolean upkeep(Mob spirit, UUID ownerId) {
        if (!spirit.isAlive()) {
            forget(spirit.getUUID());
            return false;
        }
        ServerPlayer owner = spirit.level().getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null || !owner.isAlive() || owner.level() != spirit.level()) {
            dismiss(spirit);
            return false;
        }
        LivingEntity target = spirit.getTarget();
        if (target != null && (!target.isAlive() || target == owner || PetFilter.isOwnedByCaster(target, owner))) {
            spirit.setTarget(null);
            target = null;
        }
        double dist = spirit.distanceTo(owner);
        if (dist > TELEPORT_DISTANCE) {
            spirit.teleportTo(owner.getX(), owner.getY(), owner.getZ());
        } else if (target == null && dist > FOLLOW_DISTANCE) {
            spirit.getNavigation().moveTo(owner, 1.2);
        }
        return true;
    }

    private static void dismiss(Mob spirit) {
        forget(spirit.getUUID());
        if (spirit.isRemoved()) return;
        if (spirit.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, spirit.getX(), spirit.getY() + 1.0, spirit.getZ(), 20, 0.3, 0.8, 0.3, 0.05);
        }
        spirit.discard();
    }

    private static void forget(UUID spiritId) {
        OWNERS.remove(spiritId);
        SPIRITS.remove(spiritId);
    }

    /** Drops the zombie's own targeting (it would go for the owner); targets come from the owner. */
    private static void clearTargetGoals(Mob mob) {
        try {
            Field f = Mob.class.getDeclaredField("targetSelector");
            f.setAccessible(true);
            ((GoalSelector) f.get(mob)).removeAllGoals(goal -> true);
        } catch (ReflectiveOperationException e) {
            System.err.println("[AdventurerMod] Could not clear spirit target goals: " + e.getMessage());
        }
    }
}
