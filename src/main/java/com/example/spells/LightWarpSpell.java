package com.example.spells;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Light Warp — the legendary Shadow Warp: range +12 blocks per magic tier, light sparks along the trail. */
public class LightWarpSpell extends ShadowWarpSpell {

    @Override public String id() { return "light_warp"; }

    @Override protected double rangePerTier() { return 12.0; }

    @Override
    protected void trailExtra(ServerLevel level, Vec3 from, Vec3 to) {
        SpellRaycast.spawnParticlesAlongLine(level, from, to, ParticleTypes.END_ROD, 0.8, 1, 0.1);
    }
}
