package com.example.spells;

import com.example.PlayerData;
import com.example.PlayerDataManager;
import com.example.Skill;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Tier-4 Fire spell — Fiery Cloak.
 * Cast to activate — burns mana periodically, grants Fire Resistance,
 * awards magic EXP and ignites the player visually.
 * Cast again to deactivate.
 */
public class FieryCloakSpell implements Spell {

    /** Minimum mana required at each toggle tick to keep the cloak active. */
    private static final int MIN_MANA_TO_STAY_ON = 5;

    /** Toggle interval and EXP award threshold. */
    private static final int EXP_INTERVAL_TICKS = 100;
    /** Magic EXP awarded each time the counter reaches EXP_INTERVAL_TICKS. */
    private static final double EXP_PER_INTERVAL = 2.0;

    /** Per-player counters for EXP cadence. */
    private final Map<UUID, Integer> expTickCounters = new HashMap<>();

    @Override public String id()           { return "fiery_cloak"; }
    @Override public int    manaCost()      { return 0; }   // no upfront cast cost
    /**
     * 300 ticks = 15 s.
     */
    @Override public int    cooldownTicks() { return 300; } // 15 s re-activate cooldown
    @Override public double expReward()     { return 0.0; } // EXP awarded via toggle ticks

    @Override public boolean isToggle()                  { return true; }
    /**
     * Also used as the negative seed in onToggleOn, so both cadences change together.
     */
    @Override public int     toggleTickInterval()        { return EXP_INTERVAL_TICKS; }
    /** Mana burned each toggle tick. */
    @Override public int     toggleManaCostPerInterval() { return 23; }

    // ─── Cast (activate) ─────────────────────────────────────────────────────

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        // Seed the counter with a negative offset to delay the first EXP award
        expTickCounters.put(player.getUUID(), -toggleTickInterval());

        // Refreshed each toggle tick; 200 t (10 s) outlasts the 100-t interval.
        player.addEffect(new MobEffectInstance(
                MobEffects.FIRE_RESISTANCE, 200, 0, false, false));

        // Visual activate burst
        if (player.level() instanceof ServerLevel sl) {
            spawnToggleParticles(player, sl);
        }

        // Start flame ring around the player
        FieryCloakScheduler.start(player);
    }

    // ─── Toggle tick ─────────────────────────────────────────────────────────

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        // Check mana: need at least MIN_MANA_TO_STAY_ON to maintain
        if (!player.isCreative() && data.mana < MIN_MANA_TO_STAY_ON) {
            // Creative players are never switched off for lack of mana.
            return false; // not enough mana to stay active
        }

        // Keep Fire Resistance refreshed (200 t = 10 s, double the toggle interval — no gap)
        player.addEffect(new MobEffectInstance(
                MobEffects.FIRE_RESISTANCE, 200, 0, false, false));

        // Award magic EXP once the counter reaches EXP_INTERVAL_TICKS
        int counter = expTickCounters.getOrDefault(player.getUUID(), 0) + 1;
        // Counting from the -100 seed, the first award comes on the 200th onToggleTick call and
        // later ones every 100 calls. A missing entry starts from 0, giving 100 calls.
        if (counter >= EXP_INTERVAL_TICKS) {
            counter = 0;
            SpellApplier.awardMagicExp(player, data, EXP_PER_INTERVAL);
        }
        expTickCounters.put(player.getUUID(), counter);

        return true;
    }

    // ─── Toggle off ──────────────────────────────────────────────────────────

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        // Dropped so the next activation reseeds the negative offset instead of resuming the old
        // count.
        expTickCounters.remove(player.getUUID());

        // Stops the scheduler's particles, sound and projectile ignition for this player.
        FieryCloakScheduler.stop(player);

        // Remove Fire Resistance immediately on deactivate
        player.removeEffect(MobEffects.FIRE_RESISTANCE);

        if (player.level() instanceof ServerLevel sl) {
            spawnToggleParticles(player, sl);
        }
    }

    // ─── Fire-embers: melee hit bonus ────────────────────────────────────────

    /**
     * Spawns the extra "Fire-embers" proc from the player towards a
     * melee-hit target while the Fiery Cloak toggle is active.
     */
    public static void onMeleeHit(ServerPlayer player, LivingEntity target) {
        // Both the tier-4 slot and the toggle tracker must agree, so an unslotted cloak gives no
        // ember proc.
        if (!isActive(player)) return;
        if (!(player.level() instanceof ServerLevel sl)) return;
        Vec3 from = player.getEyePosition();
        Vec3 to   = target.position()
                .add(0, target.getBbHeight() / 2.0, 0);
        CustomFireEmbers.onMeleeHitConnect(sl, from, to, false);
    }

    /** True iff the given player currently has Fiery Cloak slotted and active. */
    public static boolean isActive(ServerPlayer player) {
        Skill slotted =
                PlayerDataManager.get(player).getSkillTier4();
        if (slotted != Skill.FIERY_CLOAK) return false;
        return ActiveToggleTracker.isActive(
                player.getUUID(), Skill.FIERY_CLOAK);
    }

    // ─── Particle helpers ────────────────────────────────────────────────────

    private void spawnToggleParticles(ServerPlayer player, ServerLevel level) {
        // Activation and deactivation both use this same burst, centred 1 block above the feet.
        level.sendParticles(ParticleTypes.FLAME,
                player.getX(), player.getY() + 1.0, player.getZ(),
                400, 1.0, 1.0, 1.0, 1.0);
        level.sendParticles(ParticleTypes.SMALL_FLAME,
                player.getX(), player.getY() + 1.0, player.getZ(),
                100, 1.0, 1.0, 1.0, 1.0);
        level.sendParticles(ParticleTypes.SMOKE,
                player.getX(), player.getY() + 1.0, player.getZ(),
                40, 1.0, 1.0, 1.0, 1.0);
        level.sendParticles(ParticleTypes.LAVA,
                player.getX(), player.getY() + 1.0, player.getZ(),
                40, 1.0, 1.0, 1.0, 1.0);
        CustomFireEmbers.burst(level,
                player.position().add(0, 1.0, 0), false, 30, 0.6, 1.1f);
    }
}
