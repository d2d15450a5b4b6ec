/*
 * Defines the soul fiery cloak as a toggle spell with no upfront mana cost. Turning it on
 * registers the player with the cloak scheduler and grants fire resistance; each toggle tick
 * renews the effect and counts toward periodic magic experience; turning it off undoes both.
 * Toggling on and off also plays a particle and ember burst. Static helpers let melee handling
 * check whether the cloak is active for a player and draw embers from the player's eyes to the
 * target.
 */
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

public class SoulFieryCloakSpell implements Spell {

    private static final int MIN_MANA_TO_STAY_ON = 5;
    private static final int EXP_INTERVAL_TICKS = 100;
    private static final double EXP_PER_INTERVAL = 2.0;

    /**
     * Per-player count of toggle ticks toward the next experience award. It is created on toggle
     * on and removed on toggle off, and a single map on the spell instance holds the counts for
     * all players.
     */
    private final Map<UUID, Integer> expTickCounters = new HashMap<>();

    @Override
    public String id() {
        return "soul_fiery_cloak";
    }

    @Override
    public int manaCost() {
        return 0;
    }

    @Override
    public int cooldownTicks() {
        return 300;
    }

    @Override
    public double expReward() {
        return 0;
    }

    @Override
    public boolean isToggle() {
        return true;
    }

    @Override
    public int toggleTickInterval() {
        // Toggle ticks are requested every EXP_INTERVAL_TICKS; the counter in onToggleTick counts
        // these calls, not server ticks.
        return EXP_INTERVAL_TICKS;
    }

    @Override
    public int toggleManaCostPerInterval() {
        return 28;
    }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        expTickCounters.put(player.getUUID(), 0);
        // Fire resistance for 200 ticks with both flags false, meaning no ambient flag and no
        // visible particles; each toggle tick renews it.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0, false, false));

        if (player.level() instanceof ServerLevel level) {
            spawnToggleParticles(player, level);
        }
        SoulFieryCloakScheduler.start(player);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        // Creative players stay on regardless of mana, while anyone else below 5 mana gets false
        // and the toggle ends. The upkeep charge itself comes from toggleManaCostPerInterval, not
        // from here.
        if (!player.isCreative() && data.mana < MIN_MANA_TO_STAY_ON) return false;

        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0, false, false));

        // The counter reaches 1 on the first tick after toggling on; on the 100th call it reaches
        // 100, awards 2.0 experience and resets to 0.
        int counter = expTickCounters.getOrDefault(player.getUUID(), 0) + 1;
        if (counter >= EXP_INTERVAL_TICKS) {
            counter = 0;
            SpellApplier.awardMagicExp(player, data, EXP_PER_INTERVAL);
        }
        expTickCounters.put(player.getUUID(), counter);
        return true;
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        expTickCounters.remove(player.getUUID());
        SoulFieryCloakScheduler.stop(player);
        // Removes every fire resistance effect, including one the player had from another source.
        player.removeEffect(MobEffects.FIRE_RESISTANCE);

        if (player.level() instanceof ServerLevel level) {
            spawnToggleParticles(player, level);
        }
    }

    /**
     * Called when the player deals melee damage.
     * Spawns ember effects between the player and the hit target.
     */
    public static void onMeleeHit(ServerPlayer player, LivingEntity target) {
        if (!isActive(player)) return;

        if (player.level() instanceof ServerLevel level) {
            Vec3 from = player.getEyePosition();
            // Aims at the target's mid-height, so for a 1.8-tall target the end point sits 0.9
            // above its feet.
            Vec3 to = target.position().add(0, target.getBbHeight() / 2.0, 0);
            CustomFireEmbers.onMeleeHitConnect(level, from, to, true);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        PlayerData data = PlayerDataManager.get(player);
        // The cloak counts as active only when the tier-4 skill slot holds this skill and the
        // toggle tracker reports it on. A toggle still recorded after the slot changes is treated
        // as inactive.
        if (data.getSkillTier4() != Skill.SOUL_FIERY_CLOAK) return false;
        return ActiveToggleTracker.isActive(player.getUUID(), Skill.SOUL_FIERY_CLOAK);
    }

    private void spawnToggleParticles(ServerPlayer player, ServerLevel level) {
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1.0, player.getZ(),
                400, 1.0, 1.0, 1.0, 1.0);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                player.getX(), player.getY() + 1.0, player.getZ(),
                100, 1.0, 1.0, 1.0, 0.0);
        level.sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(),
                100, 1.0, 1.0, 1.0, 2.0);
        level.sendParticles(ParticleTypes.SOUL,
                player.getX(), player.getY() + 1.0, player.getZ(),
                100, 1.0, 1.0, 1.0, 0.0);

        // Embers puffing outward on toggle
        CustomFireEmbers.burst(level, player.position().add(0, 1.0, 0), true, 30, 0.6, 1.1f);
    }
}
