package com.example.spells;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Caster-agnostic view of whoever casts a spell, so spell effects can be
 * written once for players and mobs alike.
 */
public interface SpellCasterContext {
    ServerLevel level();
    LivingEntity entity();

    /** Feet position of the caster. */
    default Vec3 position() { return entity().position(); }

    /**
     * Eye position and look angle come from the entity itself, so a mob caster aims where the mob
     * faces.
     */
    default Vec3 eyePosition() { return entity().getEyePosition(); }

    default Vec3 lookAngle() { return entity().getLookAngle(); }

    int magicTier();
    /** Applies the caster's power boost to a spell value. */
    double applyBoost(double value);
    /**
     * Each implementation builds its own damage sources. For players that goes through
     * SpellApplier.
     */
    DamageSource magicDamage();
    DamageSource fireDamage();
    boolean isCreative();

    /** Whether the caster is a mob rather than a player. */
    default boolean isMobCaster() { return entity() instanceof Mob; }
}
