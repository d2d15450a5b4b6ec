/*
 * Implements a one-shot area spell cast through a caster context. Damage and radius are scaled by
 * the caster's magic tier, an impact sound and a ground particle burst play at the caster, and
 * then each living entity from the radius query that passes the line-of-sight and ally filters is
 * damaged and launched. The same cast serves player and mob casters: mob casters deal half damage,
 * and the runtime type of the caster entity decides which target filter applies.
 */
package com.example.spells;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class ShatteringStompSpell implements Spell {

    private static final double BASE_DAMAGE = 10.0;
    private static final double BASE_RADIUS = 6.0;
    private static final double MOB_DAMAGE_MULTIPLIER = 0.5;

    @Override
    public String id() {
        return "shattering_stomp";
    }

    @Override
    public int manaCost() {
        return 25;
    }

    @Override
    public int cooldownTicks() {
        return 600;
    }

    @Override
    public double expReward() {
        return 18.0;
    }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel level = caster.level();
        LivingEntity self = caster.entity();

        int tier = caster.magicTier();
        // Tier is added to the base before the boost, so a tier 3 caster calls applyBoost(13.0);
        // whatever that returns is then halved for a mob caster.
        double damage = caster.applyBoost(BASE_DAMAGE + tier);
        if (caster.isMobCaster()) {
            damage *= MOB_DAMAGE_MULTIPLIER;
        }
        // Radius grows half a block per tier, so tier 4 gives 6.0 + 2.0 = 8.0. The same radius
        // spreads the ground particles and bounds the target query.
        double radius = BASE_RADIUS + tier * 0.5;
        Vec3 center = caster.position();

        level.playSound(null, self.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.0F, 0.1F);

        // Particle burst
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                self.getX(), self.getY(), self.getZ(), 100, radius, 0.0, radius, 1.0);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                self.getX(), self.getY(), self.getZ(), 1000, radius, 0.0, radius, 1.0);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, self.getX(), self.getY(), self.getZ(), 2, 0.0, 0.0, 0.0, 1.0);

        Vec3 look = caster.lookAngle();
        // Push is computed once from the caster's horizontal look direction, doubled, plus a fixed
        // upward 1.0. Every target is therefore knocked the same way wherever it stands around the
        // caster.
        Vec3 pushVelocity = new Vec3(look.x * 2.0, 1.0, look.z * 2.0);

        List<LivingEntity> targets = SpellRaycast.entitiesInRadius(level, center, radius, self);

        for (LivingEntity target : targets) {
            // A target is skipped, not damaged, when the caster cannot see it, when a player
            // caster owns it, or when the mob filter rejects it for a mob caster.
            if (!self.hasLineOfSight(target)) continue;
            if (self instanceof ServerPlayer sp && PetFilter.isOwnedByCaster(target, sp)) continue;
            if (self instanceof Mob selfMob && MobSpellTargetFilter.shouldSkip(selfMob, target)) continue;

            target.hurtServer(level, caster.magicDamage(), (float) damage);
            // Knockback is added to the target's existing motion, so a target that is already
            // moving keeps that momentum.
            target.setDeltaMovement(target.getDeltaMovement().add(pushVelocity));
            target.push(0, 0, 0);

            // Stone particles on each hit target
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    target.getX(), target.getY() + target.getBbHeight() / 2.0, target.getZ(),
                    20, 0.3, 0.3, 0.3, 0.5);

            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.BONE_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }
}
