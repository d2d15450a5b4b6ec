package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;

/** Gale Ariel — the legendary Ariel: same buffs, no mana drain while active. */
public class GaleArielSpell extends ArielSpell {

    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(0xFF00FF66, 1.0f);

    @Override public String id() { return "gale_ariel"; }
    @Override public int toggleManaCostPerInterval() { return 0; }

    @Override protected ParticleOptions windDust() { return GREEN_DUST; }
}
