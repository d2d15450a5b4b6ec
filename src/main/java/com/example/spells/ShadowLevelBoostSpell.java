package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.LivingEntity;

/**
 * Level Boost: Shadow — the legendary Level Boost. Every ally's stats scale
 * with the caster's magic tier.
 */
public class ShadowLevelBoostSpell extends LevelBoostSpell {

    private static final DustParticleOptions SHADOW_DUST = new DustParticleOptions(0xFF2A0A3A, 1.2f);

    @Override public String id() { return "shadow_level_boost"; }

    @Override protected int tierFor(LivingEntity ally, int casterTier) { return casterTier; }

    @Override protected ParticleOptions aura() { return SHADOW_DUST; }

    /** Its buffs expire on Level Boost's tick; starts it if not yet running. */
    public static void register() {
        LevelBoostSpell.register();
    }
}
