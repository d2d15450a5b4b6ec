package com.example.spells;

import com.example.entity.DenizenEntity;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Healing Circle — press-cast burst heal around the caster. Undead in range are harmed instead. */
public class AreaHealingSpell implements Spell {

    private static final double RADIUS = 4.0;
    private static final float BASE_HEAL = 8.0f; // plus magicTier, then boosted

    @Override public String id() { return "area_healing"; }
    @Override public int manaCost() { return 40; }
    @Override public int cooldownTicks() { return 400; }
    @Override public double expReward() { return 12.0; }

    @Override
    public void cast(SpellCasterContext ctx) {
        ServerLevel level = ctx.level();
        LivingEntity self = ctx.entity();
        int tier = ctx.magicTier();
        // Example: magicTier 2 gives 8 + 2 = 10 before applyBoost scales it.
        float heal = (float) ctx.applyBoost(BASE_HEAL + tier);

        List<LivingEntity> nearby = SpellRaycast.entitiesInRadius(level, self.position(), RADIUS, self);
        for (LivingEntity e : nearby) {
            // A mob caster only heals Denizens. Undead are hit with
            // Instant Health (which harms them) and get neither heal nor
            // regen.
            boolean undead = e.getType().builtInRegistryHolder()
                .is(EntityTypeTags.UNDEAD);
            // Undead are not skipped here, so a mob caster still harms undead in range.
            if (self instanceof Mob && !(e instanceof DenizenEntity) && !undead) continue;
            if (undead) {
                // Instant Health (amp 1) damages undead.
                e.addEffect(new MobEffectInstance(MobEffects.INSTANT_HEALTH, 1, 1, false, true));
                spawnUndeadHitParticles(level, e.position());
                continue;
            }
            // Capped so healing never takes a target past its max health.
            e.setHealth(Math.min(e.getMaxHealth(), e.getHealth() + heal));
            // Brief regen on the healed targets.
            e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, true));
        }
        // The caster is handled apart from the nearby loop. An undead caster gets neither heal nor
        // regen, and is not harmed either.
        boolean selfUndead = self.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD);
        if (!selfUndead) {
            self.setHealth(Math.min(self.getMaxHealth(), self.getHealth() + heal));
            self.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, true));
        }

        // Visuals — casting reticle on the ground, plus a single ring
        // pulse at the spell radius.
        spawnCircle(level, self.position());
        spawnRadialRing(level, self.position(), RADIUS);

        // SFX — a beacon chime plus an enchanting-table sound.
        level.playSound(null, self.blockPosition(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.6f);
        level.playSound(null, self.blockPosition(),
            SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6f, 0.8f);
    }

    /** Hit feedback on an undead victim — a burst of green dust so the
     *  player can see the damage registered. */
    private static void spawnUndeadHitParticles(ServerLevel level, Vec3 pos) {
        level.sendParticles(new DustParticleOptions(0xFF33FF33, 1.1f),
            pos.x, pos.y + 1.0, pos.z, 16,
            0.3, 0.4, 0.3, 0.06);
    }

    /**
     * Four concentric ground rings at radius 1, 2, 3 and 4 plus a cross
     * through the center. Particle: green dust to read as "healing."
     */
    private static void spawnCircle(ServerLevel level, Vec3 center) {
        // Lifted slightly so the points sit just above the caster's feet level.
        double y = center.y + 0.05;
        // Concentric rings, 28 points per block of radius.
        for (double r : new double[] { 1.0, 2.0, 3.0, 4.0 }) {
            // 28, 56, 84 and 112 points, 280 in total, keeping the spacing about equal on every
            // ring.
            int segments = (int) (r * 28);
            for (int i = 0; i < segments; i++) {
                double theta = 2 * Math.PI * i / segments;
                double x = center.x + r * Math.cos(theta);
                double z = center.z + r * Math.sin(theta);
                level.sendParticles(new DustParticleOptions(0xFF00FF44, 1.0f),
                    x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Cross on the ground — one line along X, one along Z, each from -4 to +4.
        for (int i = 0; i < 40; i++) {
            // tx runs 0..4, so tx*2 - 4 spans -4 to +4 over 40 points and meets the outer ring at
            // radius 4.
            double tx = (i / 39.0) * 4.0;
            level.sendParticles(new DustParticleOptions(0xFF14CC33, 0.6f),
                center.x + (tx * 2 - 4.0), y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(new DustParticleOptions(0xFF66FF66, 1.2f),
                center.x, y, center.z + (tx * 2 - 4.0), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Single pulse at burst — a 64-point particle ring around the radius,
     * plus a burst above the caster marking the AoE origin. Soft green to
     * match the heal motif.
     */
    private static void spawnRadialRing(ServerLevel level, Vec3 center, double radius) {
        int count = 64;
        for (int i = 0; i < count; i++) {
            double theta = 2 * Math.PI * i / count;
            double x = center.x + radius * Math.cos(theta);
            double z = center.z + radius * Math.sin(theta);
            level.sendParticles(new DustParticleOptions(0xFF66FF99, 1.2f),
                x, center.y + 0.5, z, 1, 0.0, 0.3, 0.0, 0.05);
        }
        level.sendParticles(new DustParticleOptions(0xFF33FF33, 1.0f),
            center.x, center.y + 1.0, center.z, 30, 0.3, 0.5, 0.3, 0.04);
    }
}
