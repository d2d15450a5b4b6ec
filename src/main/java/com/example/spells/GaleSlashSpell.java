/*
 * Reuses Tempest Slash with its own id, a damage scale of 1.3 and dust particles in place of the
 * parent's slash particle.
 */
package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;

/** Gale Slash — the legendary Tempest Slash: harder hits, gale-green slashes. */
public class GaleSlashSpell extends TempestSlashSpell {

    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(0xFF00FF66, 1.2f);

    @Override public String id() { return "gale_slash"; }

    @Override protected double damageScale() { return 1.3; }

    @Override protected ParticleOptions slashParticle() { return GREEN_DUST; }
}
