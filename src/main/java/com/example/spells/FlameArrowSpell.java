/*
 * Implements a two-press charged fire attack. The first cast stores the server tick in a static
 * per-player map. tickCharge, driven from outside, reads that entry each tick to draw charge
 * effects and auto-fires once the charge reaches MAX_CHARGE_TICKS. A second cast, or the
 * auto-fire, removes the entry and calls fireArrow. fireArrow scales damage and splash radius by
 * elapsed ticks, tier thresholds, magic tier and staff boost, then raycasts, damages the direct
 * hit and the splash targets, and plays effects.
 */
package com.example.spells;

import com.example.LevelEventHandler;
import com.example.PlayerData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class FlameArrowSpell implements Spell {

    /**
     * Maps each charging player to the server tick their charge began. Holding a key is what
     * "charging" means for isCharging and skipsResourceConsumption. The entry is removed when the
     * arrow fires or through cancelCharge.
     */
    private static final Map<UUID, Integer> chargeStartTick = new HashMap<>();

    /**
     * The damage ramp factor 0.5 + 0.5 * (elapsed / 60) runs from 0.5 at 0 ticks to 1.0 at 60
     * ticks and stays there afterwards.
     */
    private static final int BASE_RATIO_CAP_TICKS = 60;
    /**
     * At 200 or more elapsed ticks, fireArrow uses the fiery multipliers: 1.40 for damage and 1.40
     * for radius.
     */
    private static final int FIERY_THRESHOLD_TICKS = 200;
    /**
     * At 300 or more ticks, the soul tier takes over: 1.50 for damage and 1.60 for radius.
     */
    private static final int SOUL_THRESHOLD_TICKS = 300;
    /**
     * Equal to SOUL_THRESHOLD_TICKS, so an auto-fired arrow is always soul tier. It also sets the
     * denominator of the visual charge ratio in tickCharge.
     */
    private static final int MAX_CHARGE_TICKS = 300;

    private static final float BASE_DIRECT_DAMAGE = 18.0f;
    private static final float BASE_SPLASH_DAMAGE = 10.0f;
    private static final double SPLASH_RADIUS = 3.0;
    private static final double MAX_RANGE = 80.0;

    private static final DustParticleOptions SOUL_DUST =
            new DustParticleOptions(0xFF1DE1EA, 1.0f);
    private static final int SOUL_FLASH_COLOR = 0xFF1DE1EA;

    @Override public String id()           { return "flame_arrow"; }
    @Override public int manaCost()        { return 120; }
    @Override public int cooldownTicks()   { return 1200; }
    @Override public double expReward()    { return 35.0; }

    /**
     * Returns true while no charge is pending. If it is queried before cast, the press that starts
     * a charge is the exempt one and the firing press pays.
     */
    @Override
    public boolean skipsResourceConsumption(ServerPlayer player) {
        return !isCharging(player.getUUID());
    }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        UUID uid = player.getUUID();
        int now = player.level().getServer().getTickCount();

        // A null entry means this press starts a charge; any entry means it releases one.
        Integer startTick = chargeStartTick.get(uid);
        if (startTick == null) {
            chargeStartTick.put(uid, now);
            player.sendSystemMessage(
                Component.literal("§6§lFlame Arrow §echarging... §7(press again to fire)"), true);
            ServerLevel level = player.level();
            level.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 1.2, player.getZ(), 15, 0.2, 0.2, 0.2, 0.05);
            CustomFireEmbers.burst(level, player.position().add(0, 1.2, 0), false, 6);
            level.playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 0.6f);
        } else {
            // The entry is removed before firing so the same charge cannot fire again from
            // tickCharge. For example, a release after 150 ticks is base tier with the damage ramp
            // already at 1.0.
            int elapsed = now - startTick;
            chargeStartTick.remove(uid);
            fireArrow(player, data, elapsed);
        }
    }

    /** Advances a pending charge: charge visuals, tier cues, and auto-fire at full charge. */
    public static void tickCharge(ServerPlayer player, PlayerData data, int nowTick) {
        UUID uid = player.getUUID();
        Integer startTick = chargeStartTick.get(uid);
        // Does nothing for players who are not charging.
        if (startTick == null) return;

        int elapsed = nowTick - startTick;
        // This visual ratio spans the full 300 ticks, unlike the 60-tick damage ramp. At 150 ticks
        // it is 0.5, giving an orbit radius of 0.75 and a height of +0.9.
        float chargeRatio = Math.min(1.0f, (float) elapsed / MAX_CHARGE_TICKS);
        boolean fieryReached = elapsed >= FIERY_THRESHOLD_TICKS;
        boolean soulReached  = elapsed >= SOUL_THRESHOLD_TICKS;
        ServerLevel level = player.level();

        // Spinning orbital particles
        double angle = elapsed * 0.5;
        double r = 0.5 + (chargeRatio * 0.5);
        SimpleParticleType spiralParticle = soulReached ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME;
        level.sendParticles(spiralParticle,
            player.getX() + r * Math.cos(angle),
            player.getY() + 0.5 + chargeRatio * 0.8,
            player.getZ() + r * Math.sin(angle), 1, 0, 0, 0, 0.02);
        level.sendParticles(spiralParticle,
            player.getX() + r * Math.cos(angle + Math.PI),
            player.getY() + 0.5 + chargeRatio * 0.8,
            player.getZ() + r * Math.sin(angle + Math.PI), 1, 0, 0, 0, 0.02);

        // Tip embers
        int dustInterval = fieryReached ? 2 : 3;
        if (elapsed % dustInterval == 0) {
            level.sendParticles(soulReached ? SOUL_DUST : new DustParticleOptions(0xFFFF7D00, 1),
                player.getX(), player.getY() + 1.0, player.getZ(), fieryReached ? 6 : 4, 0.3, 0.3, 0.3, 0);
        }
        if (elapsed % 5 == 0) {
            CustomFireEmbers.burst(level, player.position().add(0, 1.0, 0),
                soulReached, 2, 0.4, 0.8f);
        }
        if (elapsed % 10 == 0) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS,
                0.15f + chargeRatio * 0.35f, 0.8f + chargeRatio * 0.6f);
        }
        // Exact equality makes each tier cue play on one tick only. On those two ticks the
        // progress bar is not sent.
        if (elapsed == FIERY_THRESHOLD_TICKS) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.4f);
            level.playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
            level.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 1.2, player.getZ(), 30, 0.4, 0.4, 0.4, 0.06);
            player.sendSystemMessage(
                Component.literal("§6§lFiery tier reached! §7(keep holding for Soul Fiery)"), true);
        } else if (elapsed == SOUL_THRESHOLD_TICKS) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.0f, 0.7f);
            level.playSound(null, player.blockPosition(),
                SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 1.3f);
            level.sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.2, player.getZ(), 30, 0.4, 0.4, 0.4, 0.06);
            player.sendSystemMessage(
                Component.literal("§b§lSoul Fiery tier reached! §7Release now — max power"), true);
        } else {
            // Draws 20 segments. At a ratio of 0.5, 10 are filled and the rest are drawn in the
            // dim colour code.
            int bars = (int)(chargeRatio * 20);
            String color = soulReached ? "§b§l" : fieryReached ? "§c§l" : "§6§l";
            String label = soulReached ? "SOUL FIERY" : fieryReached ? "FIERY" : "CHARGING";
            String bar = color + "[" + "█".repeat(bars) + "§8" + "█".repeat(20 - bars) + color + "] §e" + label;
            player.sendSystemMessage(Component.literal(bar), true);
        }

        // This reached only when tickCharge runs at or past 300 ticks. The entry is removed before
        // firing, as in cast.
        if (elapsed >= MAX_CHARGE_TICKS) {
            chargeStartTick.remove(uid);
            // Apply cast cost now that the charge is actually firing
            Spell spell = SpellRegistry.get(data.getSkillTier4());
            if (spell != null) {
                SecondSpellCaster.applyCastCost(player, data, spell, nowTick);
            }
            fireArrow(player, data, elapsed);
        }
    }

    public static void cancelCharge(UUID playerId) { chargeStartTick.remove(playerId); }
    public static boolean isCharging(UUID playerId) { return chargeStartTick.containsKey(playerId); }

    private static void fireArrow(ServerPlayer player, PlayerData data, int elapsed) {
        ServerLevel level = player.level();

        int magicTier = LevelEventHandler.getStatTierIndex(data.magicXp);
        boolean soulFieryActive = elapsed >= SOUL_THRESHOLD_TICKS;
        // Excludes the soul tier so that at most one of the two tier flags is true.
        boolean fieryActive = elapsed >= FIERY_THRESHOLD_TICKS && !soulFieryActive;
        boolean boosted = soulFieryActive || fieryActive;

        double damageMult = soulFieryActive ? 1.50 : fieryActive ? 1.40 : 1.0;
        double radiusMult  = soulFieryActive ? 1.60 : fieryActive ? 1.40 : 1.0;

        float damageRatio = Math.min(1.0f, (float) elapsed / BASE_RATIO_CAP_TICKS);
        // For example, with magic tier 2, scaleMult is 1.3 and a release at 30 ticks gives a ramp
        // of 0.75. Direct damage before staffBoost is then 18 × 1.3 × 0.75 = 17.55. At 300 ticks
        // it is 18 × 1.3 × 1.0 × 1.5 = 35.1, with a splash radius of 4.8.
        float scaleMult = 1.0f + magicTier * 0.15f;
        // staffBoost receives the fully multiplied value, so it applies to the charge and tier
        // scaling as well.
        float directDamage = (float) SpellApplier.staffBoost(player,
            BASE_DIRECT_DAMAGE * scaleMult * (0.5f + damageRatio * 0.5f) * damageMult);
        float splashDamage = (float) SpellApplier.staffBoost(player,
            BASE_SPLASH_DAMAGE * scaleMult * (0.5f + damageRatio * 0.5f) * damageMult);
        double splashRadius = SPLASH_RADIUS * radiusMult;

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        spawnBowShapeParticles(level, eye, look, player.getYRot(), player.getXRot(), soulFieryActive);

        Vec3 hitPoint;
        // An entity hit places the impact at the middle of its bounding box. Otherwise the impact
        // is at the end of the block ray.
        LivingEntity directHit = SpellRaycast.entityRaycast(player, MAX_RANGE);
        if (directHit != null) {
            hitPoint = directHit.position().add(0, directHit.getBbHeight() / 2.0, 0);
            // An entity owned by the caster still stops the ray and centres the splash, but it
            // takes no damage.
            if (!PetFilter.isOwnedByCaster(directHit, player)) {
                directHit.hurtServer(level, SpellApplier.magicDamage(level, player), directDamage);
                directHit.igniteForSeconds(4.0f);
            }
        } else {
            hitPoint = SpellRaycast.blockRaycastEnd(player, MAX_RANGE);
        }

        SpellRaycast.spawnParticlesAlongLine(level, eye, hitPoint,
            soulFieryActive ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
            0.5, boosted ? 5 : 3, 0.1);

        SpellRaycast.spawnParticlesAlongLine(level, eye, hitPoint,
            soulFieryActive ? SOUL_DUST : new DustParticleOptions(0xFFFF7D00, 1),
            0.8, boosted ? 2 : 1, 0.05);

        CustomFireEmbers.trail(level, eye, hitPoint, soulFieryActive, boosted ? 0.6 : 1.0, boosted ? 2 : 1);

        spawnHitExplosionParticles(level, hitPoint, soulFieryActive, boosted);

        List<LivingEntity> nearby = SpellRaycast.entitiesInRadius(level, hitPoint, splashRadius, player);
        for (LivingEntity e : nearby) {
            // Skips the direct target so it is not damaged a second time by the splash.
            if (e == directHit) continue;
            if (PetFilter.isOwnedByCaster(e, player)) continue;
            e.hurtServer(level, SpellApplier.magicDamage(level, player), splashDamage);
            e.igniteForSeconds(4.0f);
        }

        int aoeFlameCount = boosted ? 50 : 30;
        // The angle and distance are uniform, so particles crowd toward the impact centre instead
        // of spreading evenly over the disc.
        for (int i = 0; i < aoeFlameCount; i++) {
            double a = Math.random() * 2 * Math.PI;
            double d = Math.random() * splashRadius;
            level.sendParticles(soulFieryActive ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                hitPoint.x + d * Math.cos(a), hitPoint.y + Math.random() * 1.5,
                hitPoint.z + d * Math.sin(a), 1, 0, 0.05, 0, 0.02);
        }
        if (soulFieryActive) {
            for (int i = 0; i < 25; i++) {
                double a = Math.random() * 2 * Math.PI;
                double d = Math.random() * splashRadius;
                level.sendParticles(ParticleTypes.SOUL,
                    hitPoint.x + d * Math.cos(a), hitPoint.y + Math.random() * 1.5,
                    hitPoint.z + d * Math.sin(a), 1, 0, 0.05, 0, 0.02);
            }
        }

        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.0f, 0.5f);
        level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
            SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        // The branches are exclusive because fieryActive and soulFieryActive are never both true.
        if (fieryActive) {
            level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 1.1f);
        } else if (soulFieryActive) {
            level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0f, 0.8f);
            level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
                SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 0.8f, 0.8f);
            level.playSound(null, hitPoint.x, hitPoint.y, hitPoint.z,
                SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.5f, 1.3f);
        }

        // Caster-side pitch is 0.7 + 0.5 × ramp plus a tier offset. A full ramp gives 1.2 at base
        // tier, 1.3 at fiery and 1.05 at soul.
        float tierPitchOffset = soulFieryActive ? -0.15f : fieryActive ? 0.10f : 0f;
        level.playSound(null, player.blockPosition(),
            SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS,
            1.0f, 0.7f + damageRatio * 0.5f + tierPitchOffset);
        if (fieryActive) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 1.1f);
        } else if (soulFieryActive) {
            level.playSound(null, player.blockPosition(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    private static void spawnBowShapeParticles(ServerLevel level, Vec3 eye, Vec3 look,
                                                float yRot, float xRot, boolean soul) {
        double yawRad = Math.toRadians(yRot);
        // The horizontal right vector comes from yaw alone. Up is the negated cross product of
        // look and right, making it perpendicular to both.
        Vec3 right = new Vec3(Math.cos(yawRad), 0, Math.sin(yawRad));
        Vec3 up = look.cross(right).normalize().scale(-1);
        // Each row is {side, up, forward}, measured in blocks from the eye along right, up and
        // look.
        double[][] bowPoints = {
            {0,-0.25,1.0},{0,-0.25,0.875},{0,-0.375,0.75},{0,-0.25,0.75},{0,-0.125,0.75},
            {0,-0.5,0.625},{0,-0.25,0.5},{0,0.125,0.5},{0,-0.75,0.375},{0,-0.25,0.375},
            {0,0.375,0.375},{0,-1.0,0.25},{0,-0.25,0.25},{0,0.5,0.25},{0,-1.25,0.125},
            {0,-0.25,0.125},{0,0.625,0.125},{0,-1.625,0.0},{0,-0.25,0.0},{0,0.75,0.0},
            {0,-1.25,-0.125},{0,-0.25,-0.125},{0,0.875,-0.125},{0,-1.375,-0.25},
            {0,-0.25,-0.25},{0,1.125,-0.25},{0,-1.5,-0.375},{0,-0.25,-0.375},{0,1.375,-0.375},
            {0,-1.375,-0.5},{0,-0.25,-0.5},{0,1.0,-0.5},{0,-0.25,-0.625},{0,1.125,-0.625},
            {0,-0.375,-0.75},{0,-0.25,-0.75},{0,-0.375,-0.875},{0,-0.25,-1.0},
            {0,-0.375,-1.125},{0,-0.25,-1.375},{0,-0.25,-1.5},{0,-0.25,-1.625}
        };
        for (double[] pt : bowPoints) {
            double side = pt[0], upOff = pt[1], forward = pt[2];
            // Maps each local point into world space relative to the player's current view.
            Vec3 worldPos = eye.add(look.scale(forward)).add(right.scale(side)).add(up.scale(upOff));
            level.sendParticles(soul ? SOUL_DUST : new DustParticleOptions(0xFFFF7D00, 1),
                worldPos.x, worldPos.y, worldPos.z, 1, 0, 0, 0, 0);
        }
    }

    private static void spawnHitExplosionParticles(ServerLevel level, Vec3 pos,
                                                    boolean soul, boolean boosted) {
        // Boosted hits use larger counts. The 2 / 10 / 2 spread stretches the burst into a tall
        // column around the impact.
        int flameCount   = boosted ? 4500 : 3000;
        int flashCount   = boosted ? 20 : 10;
        int emitterCount = boosted ? 18 : 10;
        level.sendParticles(soul ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
            pos.x, pos.y, pos.z, flameCount, 2.0, 10.0, 2.0, 0.1);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH,
            soul ? SOUL_FLASH_COLOR : 0xFFFF6600),
            pos.x, pos.y, pos.z, flashCount, 2.0, 10.0, 2.0, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
            pos.x, pos.y, pos.z, emitterCount, 2.0, 10.0, 2.0, 0.1);
        if (soul) level.sendParticles(ParticleTypes.SOUL,
            pos.x, pos.y, pos.z, 800, 2.0, 10.0, 2.0, 0.1);
        if (boosted) level.sendParticles(ParticleTypes.EXPLOSION,
            pos.x, pos.y, pos.z, 8, 1.5, 1.5, 1.5, 0.2);
        CustomFireEmbers.burst(level, pos, soul, boosted ? 35 : 22, 0.6, boosted ? 1.4f : 1.0f);
    }
}
