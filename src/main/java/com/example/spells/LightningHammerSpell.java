package com.example.spells;

import com.example.PlayerData;
import com.example.entity.NightstalkerDrakeEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Toggle spell: starts a thunderstorm (via {@code setWeatherParameters}) for
 * a tier-scaled duration and, once per second, strikes every qualifying
 * target within a tier-scaled radius of the caster with lightning. The
 * caster is granted {@link LightningImmunity} for the duration plus a short
 * buffer. On deactivation, the weather returns to clear sky.
 *
 * Target filter:
 *   - {@link NightstalkerDrakeEntity} instances that aren't tamed.
 *   - When cast while sneaking: every living entity except armor stands
 *     and the caster.
 *   - Otherwise: {@link Enemy} entities, plus other mobs that the caster
 *     damaged within the last {@link #RECENT_ATTACK_WINDOW_TICKS} ticks.
 *
 * Damage is routed through {@link SpellApplier#magicDamage} with the
 * caster as source.
 *
 * Lightning bolts spawned here are flagged no-grief (see
 * {@link NoGriefLightning}).
 *
 * Passive: registers an AFTER_DAMAGE listener that records the last
 * game time any {@link ServerPlayer} damaged each entity. The map is
 * pruned at most every 20 game ticks while a storm is ticking, removing
 * entries older than {@link #RECENT_ATTACK_WINDOW_TICKS} ticks.
 *
 * Tier scaling:
 *   radius:        30 + tier         (multiplied by {@link SpellApplier#staffBoost})
 *   duration:      200 + tier*20 ticks
 *   damage/bolt:   0.75 * (7 + tier*3)   (multiplied by
 *                                        {@link SpellApplier#staffBoost})
 */
public class LightningHammerSpell implements Spell {

    /**
     * Radius grows one block per tier; tier 5 gives 35 blocks before staffBoost.
     */
    private static final double BASE_RADIUS = 30.0;
    private static final double RADIUS_PER_TIER = 1.0;

    /**
     * Tier 5 gives 200 + 5 * 20 = 300 ticks, which is 15 seconds at 20 ticks per second.
     */
    private static final int BASE_DURATION_TICKS = 20 * 10;
    private static final int DURATION_PER_TIER_TICKS = 20;
    private static final int SMITE_INTERVAL_TICKS = 20;
    /**
     * Immunity runs this many ticks past the storm's last smite tick, so it also covers bolts that
     * land after the final onToggleTick.
     */
    private static final int IMMUNITY_BUFFER_TICKS = 20;

    // Chain Lightning's damage curve, scaled down because Hammer strikes repeatedly.
    private static final double CHAIN_LIGHTNING_BASE_DAMAGE = 7.0;
    private static final double CHAIN_LIGHTNING_DAMAGE_PER_TIER = 3.0;
    /**
     * Tier 5 gives 0.75 * (7 + 15) = 16.5 damage per strike before staffBoost.
     */
    private static final double DAMAGE_VS_CHAIN_LIGHTNING = 0.75;

    // How long a player hit keeps a non-hostile mob targetable.
    private static final int RECENT_ATTACK_WINDOW_TICKS = 100;

    // Key "target|attacker" -> game time of the last hit.
    private static final Map<String, Long> RECENT_PLAYER_DAMAGE = new HashMap<>();

    // Prune records older than RECENT_ATTACK_WINDOW_TICKS no more than once per 20 ticks.
    private static long lastPruneGameTime = 0L;

    /**
     * Per-caster active toggle state. Keyed by caster UUID so only one
     * active storm per player at a time.
     */
    private static final Map<UUID, ActiveStorm> ACTIVE_STORMS = new HashMap<>();

    @Override public String id() { return "lightning_hammer"; }
    @Override public int manaCost() { return 400; }
    @Override public int cooldownTicks() { return 1200; }
    @Override public double expReward() { return 40; }

    @Override public boolean isToggle() { return true; }
    @Override public boolean cooldownStartsOnActivation() { return false; }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        UUID casterId = player.getUUID();
        int tier = SpellApplier.getMagicTier(data);
        double radius = SpellApplier.staffBoost(player,
            BASE_RADIUS + tier * RADIUS_PER_TIER);
        int durationTicks = BASE_DURATION_TICKS + tier * DURATION_PER_TIER_TICKS;
        double damage = SpellApplier.staffBoost(player,
            DAMAGE_VS_CHAIN_LIGHTNING * (CHAIN_LIGHTNING_BASE_DAMAGE
                + tier * CHAIN_LIGHTNING_DAMAGE_PER_TIER));
        // grant keeps the later expiry, so recasting never shortens immunity that is already
        // active.
        LightningImmunity.grant(player, durationTicks + IMMUNITY_BUFFER_TICKS);
        // Start a thunderstorm lasting for the storm's duration.
        level.getServer().setWeatherParameters(0, durationTicks, true, true);
        level.playSound(null, player.blockPosition(),
            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5f, 0.7f);
        // Sneak state is read once here. A second cast by the same caster replaces its storm entry
        // and restarts its counters.
        ACTIVE_STORMS.put(casterId,
            new ActiveStorm(level, casterId, radius, durationTicks,
                player.isShiftKeyDown(), damage));
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        ActiveStorm storm = ACTIVE_STORMS.get(player.getUUID());
        // With no recorded storm for this caster, returning false ends the toggle.
        if (storm == null) return false;

        // Any caster's tick can prune. The shared 20-tick gate keeps the work bounded when several
        // storms run at once.
        pruneStaleDamageRecords(storm.level.getGameTime());

        // Both counters advance before the check, so the first smite lands 20 ticks after the
        // cast, not on it. A 300-tick storm smites at ticks 20, 40, ..., 300, which is 15 rounds.
        storm.elapsedTicks++;
        storm.ticksSinceLastSmite++;

        if (storm.ticksSinceLastSmite >= SMITE_INTERVAL_TICKS) {
            storm.ticksSinceLastSmite = 0;
            smiteAroundCaster(storm);
        }

        // The last smite happens on the same tick the storm reports it is finished.
        return storm.elapsedTicks < storm.durationTicks;
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        ActiveStorm storm = ACTIVE_STORMS.remove(player.getUUID());
        if (storm != null) {
            endStorm(storm);
        }
    }

    /**
     * Register the static AFTER_DAMAGE listener that keeps the recent-hit map
     * current for {@link #isValidLightningTarget}.
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register(
            (entity, damageSource, baseDamageTaken, damageTaken, blocked) -> {
                recordPlayerDamage(entity, damageSource);
            }
        );
    }

    /**
     * Whenever a player deals damage to a living entity, stamp that
     * (target, attacker) key with the current game time. Used by
     * {@link #recentlyDamagedByCaster} to decide whether a non-hostile mob
     * currently qualifies as a target.
     */
    private static void recordPlayerDamage(LivingEntity entity, DamageSource source) {
        Entity attacker = source.getEntity();
        // Only hits whose responsible entity is a ServerPlayer are recorded. A repeat hit by the
        // same player overwrites the stored time.
        if (!(attacker instanceof ServerPlayer player)) return;
        RECENT_PLAYER_DAMAGE.put(recentDamageKey(entity.getUUID(), player.getUUID()),
            entity.level().getGameTime());
    }

    private static String recentDamageKey(UUID targetId, UUID attackerId) {
        return targetId + "|" + attackerId;
    }

    private static boolean recentlyDamagedByCaster(LivingEntity target, UUID casterId, long now) {
        Long lastHitTick = RECENT_PLAYER_DAMAGE.get(recentDamageKey(target.getUUID(), casterId));
        // The window is inclusive: a hit exactly 100 ticks ago still qualifies.
        return lastHitTick != null && now - lastHitTick <= RECENT_ATTACK_WINDOW_TICKS;
    }

    private static void pruneStaleDamageRecords(long now) {
        if (now - lastPruneGameTime < 20) return;
        lastPruneGameTime = now;
        RECENT_PLAYER_DAMAGE.entrySet().removeIf(
            e -> now - e.getValue() > RECENT_ATTACK_WINDOW_TICKS);
    }

    // ── Storm end ───────────────────────────────────────────────────────────

    private static void endStorm(ActiveStorm storm) {
        // Sets 6000 ticks of clear weather with rain and thunder off. This is server-wide, not per
        // caster.
        storm.level.getServer().setWeatherParameters(6000, 0, false, false);
    }

    // ── Smite logic ──

    /**
     * Every SMITE_INTERVAL_TICKS, spawn one non-griefing lightning bolt on
     * each qualifying target in the radius around the caster's current
     * position. The caster keeps smiting for the full duration, picking up
     * enemies that wander into range after start.
     */
    private static void smiteAroundCaster(ActiveStorm storm) {
        ServerPlayer caster = storm.level.getServer()
            .getPlayerList().getPlayer(storm.casterId);
        // If the caster is offline or in another level, this round is skipped, but the storm keeps
        // counting down.
        if (caster == null || caster.level() != storm.level) return;

        Vec3 center = caster.position();
        AABB box = new AABB(
            center.x - storm.radius, center.y - storm.radius, center.z - storm.radius,
            center.x + storm.radius, center.y + storm.radius, center.z + storm.radius);

        long now = storm.level.getGameTime();
        List<LivingEntity> targets = storm.level.getEntitiesOfClass(
            LivingEntity.class, box,
            e -> e.isAlive()
                && isValidLightningTarget(e, storm.casterId, now, storm.smiteEverything));

        for (LivingEntity target : targets) {
            if (center.distanceTo(target.position()) > storm.radius) continue;
            LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(
                storm.level,
                EntitySpawnReason.TRIGGERED);
            if (bolt == null) continue;
            bolt.setPos(target.getX(), target.getY(), target.getZ());
            ((NoGriefLightning) bolt).lightningNoGrief$setNoGrief(true);
            // staffBoost of 1.0 yields the bare boost factor for the bolt's own damage.
            CustomLightning.registerDamageMultiplier(bolt, SpellApplier.staffBoost(caster, 1.0));
            storm.level.addFreshEntity(bolt);

            // Spell damage is attributed to the caster.
            target.hurtServer(storm.level,
                SpellApplier.magicDamage(storm.level, caster), (float) storm.damage);
            // 1s of Slowness V + Weakness V on each struck entity.
            target.addEffect(new MobEffectInstance(
                MobEffects.SLOWNESS, 20, 4));
            target.addEffect(new MobEffectInstance(
                MobEffects.WEAKNESS, 20, 4));
        }
    }

    /**
     * Lightning-target qualification: NightstalkerDrakes that aren't tamed
     * always qualify, tamed ones never. In smite-everything mode, everything
     * but armor stands and the caster qualifies. Otherwise hostile mobs and
     * mobs recently damaged by the caster qualify.
     */
    private static boolean isValidLightningTarget(LivingEntity entity, UUID casterId, long now,
                                                  boolean smiteEverything) {
        // Drakes are checked first, so tamed ones are spared even when sneaking. Untamed ones are
        // struck even though they aren't required to be Enemy.
        if (entity instanceof NightstalkerDrakeEntity drake) {
            return !drake.isTame();
        }
        if (smiteEverything) {
            if (entity instanceof ArmorStand) return false;
            // Only the caster is excluded by UUID; other players qualify in this mode.
            return !entity.getUUID().equals(casterId);
        }
        if (entity instanceof Enemy) return true;
        return recentlyDamagedByCaster(entity, casterId, now);
    }

    // ── Per-caster state bag ─────────────────────────────────────────────

    private static final class ActiveStorm {
        final ServerLevel level;
        final UUID casterId;
        final double radius;
        final int durationTicks;
        final boolean smiteEverything;
        final double damage;
        int elapsedTicks = 0;
        int ticksSinceLastSmite = 0;

        ActiveStorm(ServerLevel level, UUID casterId, double radius, int durationTicks,
                    boolean smiteEverything, double damage) {
            this.level = level;
            this.casterId = casterId;
            this.radius = radius;
            this.durationTicks = durationTicks;
            this.smiteEverything = smiteEverything;
            this.damage = damage;
        }
    }
}
