/*
 * Runs on the server: skipsResourceConsumption and cast each run their own SpellRaycast with the
 * shared RANGE, so the two agree on whether a target exists only while they use the same range.
 * cast moves the target beside the caster and stops it. It applies debuffs unless PetFilter
 * reports that the caster owns the target, then sends particles and a sound.
 */
package com.example.spells;

import com.example.PlayerData;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Umbral Tether: pulls the looked-at entity (up to 50 blocks) to the caster
 * and inflicts Slowness X and Weakness II for 2 s + 1 s per magic tier.
 * With nothing in sight the cast costs nothing.
 */
public class UmbralTetherSpell implements Spell {

    private static final double RANGE = 50.0;
    private static final int BASE_TICKS = 40;
    private static final int TICKS_PER_TIER = 20;
    private static final DustParticleOptions SHADOW_DUST = new DustParticleOptions(0xFF1A0026, 1.3f);

    @Override public String id()            { return "umbral_tether"; }
    @Override public int    manaCost()      { return 30; }
    @Override public int    cooldownTicks() { return 300; }
    @Override public double expReward()     { return 12.0; }

    @Override
    public boolean skipsResourceConsumption(ServerPlayer player) {
        return SpellRaycast.entityRaycast(player, RANGE) == null;
    }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        LivingEntity target = SpellRaycast.entityRaycast(player, RANGE);
        if (target == null) {
            player.sendSystemMessage(Component.literal("§5No target in sight."), true);
            return;
        }
        ServerLevel level = player.level();
        Vec3 from = target.position().add(0, target.getBbHeight() / 2.0, 0);
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // The flattened look vector, set to 1.5 blocks, puts the target in front of the caster: a
        // look of (0.6, -0.8, 0) gives (0.6, 0, 0), which normalizes and scales to (1.5, 0, 0). A
        // horizontal length under 0.01 means the caster is looking almost straight up or down, so
        // ZERO is used instead of normalizing a near-zero vector, and the target lands on the
        // caster's own position.
        flat = flat.lengthSqr() < 1.0e-4 ? Vec3.ZERO : flat.normalize().scale(1.5);
        Vec3 dest = player.position().add(flat);

        SpellRaycast.spawnParticlesAlongLine(level, from, player.position().add(0, 1.0, 0), SHADOW_DUST, 0.5, 3, 0.1);
        target.teleportTo(dest.x, dest.y, dest.z);
        // Clearing the motion stops the target at dest rather than letting it keep its old
        // velocity, and hurtMarked has the new motion sent to clients.
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;

        // Owned pets are still pulled but get no effects.
        if (!PetFilter.isOwnedByCaster(target, player)) {
            // At tier 2 the base is 40 + 2 × 20 = 80 ticks (4 s), which goes through staffBoost
            // and is then rounded to whole ticks.
            int ticks = (int) Math.round(SpellApplier.staffBoost(player,
                    BASE_TICKS + SpellApplier.getMagicTier(data) * TICKS_PER_TIER));
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, 9));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1));
        }
        level.sendParticles(ParticleTypes.SQUID_INK, dest.x, dest.y + 1.0, dest.z, 30, 0.3, 0.6, 0.3, 0.05);
        // A null player sends the sound to every nearby player, the caster included.
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.4f);
    }
}
