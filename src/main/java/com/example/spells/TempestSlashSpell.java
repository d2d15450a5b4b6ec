/*
 * Runs a toggled area attack that hits nearby living entities other than the caster's own pets on
 * every fourth tick of the caster, then records each victim's health after the hit. A static map
 * shared by all casters holds these health caps. A countdown that runs once per game tick clamps
 * each capped victim's health down to its cap until the entry expires or the victim dies.
 * Subclasses change the damage and particles through two protected hooks.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Toggle spell "Tempest Slash": every few ticks slashes every entity within
 * 6 blocks with magic damage that ignores i-frames. Each hit blocks the
 * victim's regeneration for 1 s (its health can't rise above what the hit
 * left). Drains mana while active.
 */
public class TempestSlashSpell implements Spell {

    private static final double RADIUS = 6.0;
    private static final int SLASH_INTERVAL_TICKS = 4;
    private static final double BASE_DAMAGE = 1.5;
    private static final double DAMAGE_PER_TIER = 0.25;
    private static final int REGEN_BLOCK_TICKS = 20;

    /** Victim → {health cap, remaining ticks} while its regen is blocked. */
    private static final Map<LivingEntity, float[]> REGEN_BLOCKED = new HashMap<>();

    /** Game tick at which the regen blocks were last counted down. */
    private static long regenBlockTick;

    @Override public String id()            { return "tempest_slash"; }
    @Override public int    manaCost()      { return 20; }
    @Override public int    cooldownTicks() { return 200; }
    @Override public double expReward()     { return 10.0; }
    @Override public boolean isToggle()     { return true; }
    @Override public int toggleManaCostPerInterval() { return 6; }
    @Override public int toggleTickInterval()        { return 20; }

    protected double damageScale() { return 1.0; }

    protected ParticleOptions slashParticle() { return ParticleTypes.SWEEP_ATTACK; }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // Several casters may run onToggleTick in the same game tick; the time check lets only the
        // first count down the blocks. It counts by the ticks elapsed since the previous count, so
        // ticks with no active caster still age them.
        if (now != regenBlockTick) {
            enforceRegenBlock(now - regenBlockTick);
            regenBlockTick = now;
        }
        // Slashes only when the caster's tickCount is a multiple of 4; the countdown above still
        // runs on the other ticks.
        if (player.tickCount % SLASH_INTERVAL_TICKS != 0) return true;
        // 100 is a multiple of 4, so this check falls on a slash tick and awards 2 exp every 100
        // ticks.
        if (player.tickCount % 100 == 0) SpellApplier.awardMagicExp(player, data, 2);

        int tier = SpellApplier.getMagicTier(data);
        // Tier 4 gives (1.5 + 4 × 0.25) × 1.0 = 2.5 before staffBoost.
        float damage = (float) SpellApplier.staffBoost(player, (BASE_DAMAGE + tier * DAMAGE_PER_TIER) * damageScale());
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, player.position(), RADIUS, player)) {
            if (PetFilter.isOwnedByCaster(target, player)) continue;
            // Zeroing invulnerableTime lets each slash land even though it comes inside the
            // previous hit's hurt cooldown.
            target.invulnerableTime = 0;
            target.hurtServer(level, SpellApplier.magicDamage(level, player), damage);
            // Stored after the hit, so the cap is the health the hit left; a fresh hit replaces
            // the entry and restarts its 20 ticks.
            REGEN_BLOCKED.put(target, new float[] { target.getHealth(), REGEN_BLOCK_TICKS });
            level.sendParticles(slashParticle(), target.getX(), target.getY() + target.getBbHeight() / 2.0,
                    target.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.3f);
        return true;
    }

    /** Holds blocked victims at their post-hit health and counts the block down. */
    private static void enforceRegenBlock(long elapsed) {
        Iterator<Map.Entry<LivingEntity, float[]>> it = REGEN_BLOCKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, float[]> e = it.next();
            LivingEntity victim = e.getKey();
            float[] block = e.getValue();
            // Dead victims leave the map, and so does any entry whose count drops below zero. With
            // one tick elapsed per call, a fresh block clamps on 20 calls and is dropped on the
            // 21st.
            if (!victim.isAlive() || (block[1] -= elapsed) < 0) { it.remove(); continue; }
            if (victim.getHealth() > block[0]) victim.setHealth(block[0]);
        }
    }
}
