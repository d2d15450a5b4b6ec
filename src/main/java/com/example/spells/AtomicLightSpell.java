/*
 * Reuses the Atomic Shadows implode-and-explode logic unchanged, overriding only the spell id, the
 * dust and spark particles and the power factor.
 */
package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/** Atomic Light — the legendary Atomic Shadows: the same implode-and-explode, in light and 25 % stronger. */
public class AtomicLightSpell extends AtomicShadowsSpell {

    private static final DustParticleOptions LIGHT_DUST = new DustParticleOptions(0xFFFFF6C8, 2.0f);

    @Override public String id() { return "atomic_light"; }

    @Override protected ParticleOptions dust()  { return LIGHT_DUST; }
    @Override protected ParticleOptions spark() { return ParticleTypes.END_ROD; }
    /**
     * Multiplies the tier scale: at tier 2, 1.25 × 1.2 = 1.5 before the staff boost, so the
     * implosion deals 9 and each blast deals 15.
     */
    @Override protected double power()          { return 1.25; }
}
