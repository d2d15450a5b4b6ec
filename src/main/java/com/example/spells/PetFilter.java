/*
 * Decides whether an entity counts as a player caster's own companion, so spells can spare it.
 * That covers a tamed Nightstalker Drake, any other OwnableEntity owned by the caster's UUID, or a
 * Necromancer spirit mapped to the caster. A null entity or caster gives false.
 */
package com.example.spells;

import com.example.entity.NightstalkerDrakeEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/**
 * Spares a player caster's own companions: tamed pets, a tamed Nightstalker
 * Drake and Necromancer spirits.
 */
public final class PetFilter {

    private PetFilter() {}

    public static boolean isOwnedByCaster(LivingEntity entity, ServerPlayer caster) {
        if (entity == null || caster == null) return false;
        LivingEntity owner = null;
        // The drake is checked before the general OwnableEntity case, and it only counts while
        // tame.
        if (entity instanceof NightstalkerDrakeEntity drake) {
            if (drake.isTame()) owner = drake.getOwner();
        } else if (entity instanceof OwnableEntity pet) {
            owner = pet.getOwner();
        }
        if (owner != null && owner.getUUID().equals(caster.getUUID())) return true;
        return NecromancerSpell.isSpiritOf(entity, caster);
    }
}
