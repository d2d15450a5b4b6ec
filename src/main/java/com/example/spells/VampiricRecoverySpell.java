/*
 * Heals the caster by a flat 10 plus 0.5 per magic tier, passes that amount through the caster's
 * boost, then plays a beacon sound and sprays dust around the caster.
 */
package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Vampiric Recovery — heals the caster by a flat amount plus a bonus per
 * magic tier, with a sound and a dust burst.
 */
public class VampiricRecoverySpell implements Spell {

    private static final float BASE_HEAL = 10f;
    private static final float HEAL_PER_TIER = 0.5f;

    @Override
    public String id() {
        return "vampiric_recovery";
    }

    @Override
    public int manaCost() {
        return 80;
    }

    @Override
    public int cooldownTicks() {
        return 900;
    }

    @Override
    public double expReward() {
        return 28.0;
    }

    @Override
    public void cast(SpellCasterContext caster) {
        LivingEntity self = caster.entity();
        int magicTier = caster.magicTier();
        // Tier 4 gives 10 + 0.5 × 4 = 12 before the boost; the boosted double is narrowed to float
        // for heal.
        float healAmount = (float) caster.applyBoost(BASE_HEAL + HEAL_PER_TIER * magicTier);
        self.heal(healAmount);
        ServerLevel level = caster.level();
        // A null player argument sends the sound to everyone nearby, the caster included.
        level.playSound(null, self.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 2.0f);
        DustParticleOptions dust = new DustParticleOptions(-65383, 1.0f);
        // Spawns 1000 particles spread up to 2 blocks on each axis around the caster's feet.
        level.sendParticles(dust, self.getX(), self.getY(), self.getZ(), 1000, 2.0, 2.0, 2.0, 1.0);
    }
}
