/*
 * Tracks weapon mastery on the server and turns it into combat effects. Fabric callbacks for melee
 * attacks, damage taken, deaths and server ticks each work out the player's mastery level for the
 * weapon involved and apply the perks that level unlocks. Levels come from per-type XP stored in
 * PlayerData. Each hit first passes a short per-player, per-type cooldown before grantMasteryXp
 * adds XP, announces level-ups and syncs the client. Short-lived combat state lives in static maps
 * keyed by player UUID, pruned by tick tasks and by cleanup, and none of it acts until register
 * runs.
 */
package com.example;

import com.example.network.MasterySyncPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * No instances are made; every map below is static and shared by all players, and only the
 * listeners that register installs write to it.
 */
public class WeaponMasteryManager {

    // Fist
    private static final int FIST_SKILL_UNLOCK_LEVEL = 5;
    /**
     * Compared against the gap between this fist hit and the last one, in the player's own
     * tickCount. It also sets the period of the offline-player cleanup task.
     */
    private static final int FIST_COMBO_WINDOW_TICKS = 200;  // 10 seconds
    /**
     * The hit that reaches this count fires the buff and resets the count to zero.
     */
    private static final int FIST_COMBO_TRIGGER = 10;
    private static final int FIST_COMBO_BUFF_TICKS = 200;    // 10 seconds
    /**
     * Dealt as a separate magic damage hit on each fist attack while the buff lasts, not added to
     * the regular hit.
     */
    private static final float FIST_COMBO_ARMOR_PIERCE_DAMAGE = 1.0f;  // = +1 armor piercing

    // Shield
    private static final int SHIELD_BLOCK_XP = 3;              // XP per block
    /**
     * From this level, every qualifying block reapplies Resistance I (amplifier 0) for
     * SHIELD_RESISTANCE_DURATION_TICKS.
     */
    private static final int SHIELD_RESISTANCE_UNLOCK_LEVEL = 3;
    private static final int SHIELD_RESISTANCE_DURATION_TICKS = 60;
    private static final int SHIELD_SLOW_UNLOCK_LEVEL = 7;
    private static final int SHIELD_SLOW_DURATION_TICKS = 80;  // 4 seconds
    private static final int SHIELD_SLOW_AMPLIFIER = 4;        // Slowness V
    /**
     * Counted per blocking player, not per attacker, so a second attacker blocked inside the
     * window is not slowed.
     */
    private static final int SHIELD_SLOW_COOLDOWN_TICKS = 400; // 20 seconds

    // Mastery XP on-hit cooldown
    private static final int MASTERY_XP_COOLDOWN_TICKS = 10; // 0.5 s
    /**
     * Outer key is the player and inner key the weapon type. The value is the player tickCount at
     * which that type may grant XP again, and an absent entry means XP is allowed.
     */
    private static final Map<UUID, Map<WeaponMasteryType, Integer>> masteryXpCooldownExpireTick = new HashMap<>();

    // Bow
    private static final int BOW_PIERCE_UNLOCK_LEVEL = 5;
    /**
     * Rolled once per arrow hit, and only after the unlock level check passes.
     */
    private static final float BOW_PIERCE_CHANCE = 0.5f;
    /**
     * How far ahead of the arrow, along its motion, the piercing search box reaches; see
     * tryPiercingShot.
     */
    private static final double BOW_PIERCE_SWEEP_REACH = 2.0;
    private static final double BOW_PIERCE_SWEEP_RADIUS = 0.75;
    private static final int BOW_MARK_UNLOCK_LEVEL = 10;
    /**
     * In server ticks. A new hit on an already marked target overwrites its expiry rather than
     * stacking.
     */
    private static final int BOW_MARK_DURATION_TICKS = 400;
    private static final int BOW_MARK_RESEND_INTERVAL_TICKS = 2; // re-apply client glow every 2 ticks

    // Scythe
    private static final int SCYTHE_HARVEST_UNLOCK_LEVEL = 5;
    /**
     * Rolled on every scythe melee hit from the unlock level up, so about one hit in ten heals
     * SCYTHE_HARVEST_HEAL.
     */
    private static final float SCYTHE_HARVEST_CHANCE = 0.1f;
    private static final float SCYTHE_HARVEST_HEAL = 1.0f;
    private static final int SCYTHE_KILL_HEAL_UNLOCK_LEVEL = 10;
    private static final float SCYTHE_KILL_HEAL_AMOUNT = 2.0f;

    // Fist combo state
    private static final Map<UUID, Integer> fistComboCount = new HashMap<>();
    /**
     * Player tickCount of the latest counted fist hit; only written once the fist level reaches
     * FIST_SKILL_UNLOCK_LEVEL.
     */
    private static final Map<UUID, Integer> fistComboLastHitTick = new HashMap<>();
    /**
     * Player tickCount until which the armor piercing hit applies. The entry stays after it
     * expires until cleanup removes it.
     */
    private static final Map<UUID, Integer> fistComboBuffExpireTick = new HashMap<>();

    // Shield slow cooldown
    private static final Map<UUID, Integer> shieldSlowCooldownExpireTick = new HashMap<>();

    // Bow marked targets  (playerId → target → expireTick)
    private static final Map<UUID, Map<LivingEntity, Integer>> bowMarkedTargets = new HashMap<>();

    /**
     * Each call adds another set of listeners to the Fabric events, so it belongs once in mod
     * initialization.
     */
    public static void register() {
        registerMeleeHitHook();
        registerShieldBlockHook();
        registerBowHitHook();
        registerMarkRefreshTick();
        registerScytheKillHealAndCleanup();
    }

    // -------------------------------------------------------------------------
    // Melee hook — Fist combo buff damage + Scythe harvest
    // -------------------------------------------------------------------------

    private static void registerMeleeHitHook() {
        // Runs when a player starts an attack, before vanilla damage is dealt. Returning PASS on
        // every path lets the normal attack go ahead after these bonuses.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The callback also fires on the client; only the server copy changes state or deals
            // damage.
            if (world.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (!(entity instanceof LivingEntity target)) return InteractionResult.PASS;

            ItemStack held = sp.getMainHandItem();
            WeaponMasteryType type = WeaponMasteryType.fromMeleeItem(held);
            // A null type means the held item is not a mastery melee weapon, so no XP or perk
            // applies.
            if (type == null) return InteractionResult.PASS;

            PlayerData data = PlayerDataManager.get(sp);
            ServerLevel serverLevel = (ServerLevel) world;
            int level = getLevel(data, type);

            if (tryStartMasteryXpCooldown(sp, type)) {
                grantMasteryXp(sp, data, type, 1);
            }

            // Mastery damage bonus
            float bonusPct = WeaponMasteryType.damageBonusForLevel(level);
            if (bonusPct > 0) {
                var atkAttr = sp.getAttribute(Attributes.ATTACK_DAMAGE);
                // Falls back to 1.0 when the attribute is missing. Example: attack damage 8.0 with
                // bonusPct 0.1 gives a 0.8 bonus hit.
                float baseAttack = atkAttr != null ? (float) atkAttr.getValue() : 1.0f;
                float bonus = baseAttack * bonusPct;
                // Zeroing invulnerableTime before lets the bonus land on a target that was just
                // hurt. Zeroing it after keeps the bonus hit from shielding the target against the
                // vanilla attack that follows this callback.
                target.invulnerableTime = 0;
                target.hurtServer(serverLevel, world.damageSources().playerAttack(sp), bonus);
                target.invulnerableTime = 0;
            }

            // Runs after the mastery bonus, so a buffed fist attack can land up to three damage
            // instances: bonus, armor piercing, then vanilla.
            if (type == WeaponMasteryType.FIST) tickFistCombo(sp, target, level, serverLevel);

            // Scythe harvest
            if (type == WeaponMasteryType.SCYTHE) tryHarvest(sp, level);

            return InteractionResult.PASS;
        });
    }

    /**
     * Runs once per fist hit. Applies the armor piercing hit whenever the buff is active, at any
     * level, then counts the hit toward the next combo from FIST_SKILL_UNLOCK_LEVEL up.
     */
    private static void tickFistCombo(ServerPlayer player, LivingEntity target, int fistLevel, ServerLevel level) {
        UUID uid = player.getUUID();
        int now  = player.tickCount;

        // Buff active → flat extra magic damage, which ignores armor
        Integer buffExpire = fistComboBuffExpireTick.get(uid);
        if (buffExpire != null && now < buffExpire) {
            target.invulnerableTime = 0;
            target.hurtServer(level, level.damageSources().magic(), FIST_COMBO_ARMOR_PIERCE_DAMAGE);
            target.invulnerableTime = 0;
        }

        // Below the unlock level no combo is counted, but an unexpired buff above still pays out.
        if (fistLevel < FIST_SKILL_UNLOCK_LEVEL) return;

        // With no previous hit, the default sits one tick outside the window, so the count starts
        // at 1. Example: last hit at 100 with count 4 and now 250 gives 150 ≤ 200 and combo 5,
        // while now 301 restarts at 1.
        int lastHit = fistComboLastHitTick.getOrDefault(uid, now - FIST_COMBO_WINDOW_TICKS - 1);
        int combo   = (now - lastHit <= FIST_COMBO_WINDOW_TICKS)
                ? fistComboCount.getOrDefault(uid, 0) + 1
                : 1;
        fistComboLastHitTick.put(uid, now);

        // Hits during an active buff still count, so a tenth hit retriggers it and only pushes the
        // expiry to now + FIST_COMBO_BUFF_TICKS.
        if (combo >= FIST_COMBO_TRIGGER) {
            combo = 0;
            fistComboBuffExpireTick.put(uid, now + FIST_COMBO_BUFF_TICKS);
            player.sendSystemMessage(
                    net.minecraft.network.chat.Component.literal("§b§lCombo! §f+1 Armor Piercing for 10s"), true);
            level.sendParticles(ParticleTypes.CRIT,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    20, 0.4, 0.5, 0.4, 0.4);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.3f, 1.8f);
        }
        // Stored after the reset, so the triggering hit leaves the count at 0.
        fistComboCount.put(uid, combo);
    }

    // -------------------------------------------------------------------------
    // Scythe harvest
    // -------------------------------------------------------------------------

    private static void tryHarvest(ServerPlayer player, int scytheLevel) {
        // nextFloat returns a value in [0,1), so the 0.1 threshold passes about 10% of hits.
        if (scytheLevel < SCYTHE_HARVEST_UNLOCK_LEVEL) return;
        if (player.getRandom().nextFloat() < SCYTHE_HARVEST_CHANCE) {
            player.heal(SCYTHE_HARVEST_HEAL);
        }
    }

    // -------------------------------------------------------------------------
    // Shield hook — XP, Reflect, Resistance, Slow
    // -------------------------------------------------------------------------

    private static void registerShieldBlockHook() {
        // Reacts only to hits the player blocked with a raised shield. The reflect, resistance and
        // slow steps all reuse the attacker taken from the damage source.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            if (!blocked) return;
            if (!(entity instanceof ServerPlayer sp)) return;
            // The item in use must be a vanilla shield; blocking with anything else earns no
            // shield XP or perks.
            if (!sp.isBlocking() || !sp.getUseItem().is(Items.SHIELD)) return;

            PlayerData data = PlayerDataManager.get(sp);
            int level = getLevel(data, WeaponMasteryType.SHIELD);

            // Grants SHIELD_BLOCK_XP per block, limited by the same per-type cooldown as the other
            // weapons.
            if (tryStartMasteryXpCooldown(sp, WeaponMasteryType.SHIELD)) {
                grantMasteryXp(sp, data, WeaponMasteryType.SHIELD, SHIELD_BLOCK_XP);
            }

            ServerLevel serverLevel = sp.level();
            // Null when the damage has no responsible entity. The instanceof checks below then
            // skip both reflect and slow.
            Entity attacker = source.getEntity();

            // Reflect a share of the blocked damage back as thorns damage
            if (level > 0 && attacker instanceof LivingEntity attackerEntity && attackerEntity.isAlive()) {
                float reflectPct = WeaponMasteryType.shieldReflectPctForLevel(level);
                // Uses the damage before blocking. Example: a 10 damage hit with reflectPct 0.2
                // sends 2 thorns damage back.
                float reflect    = baseDamage * reflectPct;
                if (reflect > 0) {
                    attackerEntity.invulnerableTime = 0;
                    attackerEntity.hurtServer(serverLevel,
                            serverLevel.damageSources().thorns(sp), reflect);
                    attackerEntity.invulnerableTime = 3;
                }
            }

            // Level 3: Resistance I on block
            if (level >= SHIELD_RESISTANCE_UNLOCK_LEVEL) {
                sp.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, SHIELD_RESISTANCE_DURATION_TICKS, 0));
            }

            // Level 7: Slowness for attacker (per-player cooldown)
            if (level >= SHIELD_SLOW_UNLOCK_LEVEL) {
                if (attacker instanceof LivingEntity attackerEntity && attackerEntity.isAlive()) {
                    UUID sid = sp.getUUID();
                    int now  = sp.tickCount;
                    Integer cdExpire = shieldSlowCooldownExpireTick.get(sid);
                    // The first slow for a player, or one at or after the stored tick, applies and
                    // restarts the cooldown; an attempt inside the cooldown is skipped without
                    // extending it.
                    if (cdExpire == null || now >= cdExpire) {
                        attackerEntity.addEffect(new MobEffectInstance(
                                MobEffects.SLOWNESS, SHIELD_SLOW_DURATION_TICKS, SHIELD_SLOW_AMPLIFIER));
                        shieldSlowCooldownExpireTick.put(sid, now + SHIELD_SLOW_COOLDOWN_TICKS);
                    }
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Bow hook — Piercing, Marking
    // -------------------------------------------------------------------------

    // Arrows currently being handled; guards against re-entry from the bonus damage
    private static final Set<UUID> processingBowHit = new HashSet<>();

    /**
     * Applies bow perks when a non-player living entity takes damage from an arrow owned by a
     * server player. Grants XP, adds mastery bonus damage, may pierce to a second target and marks
     * the target for glow.
     */
    private static void registerBowHitHook() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            if (entity instanceof ServerPlayer) return;
            if (damage <= 0) return;

            Entity directSource   = source.getDirectEntity();
            Entity indirectSource = source.getEntity();
            if (!(directSource instanceof Projectile) || !(indirectSource instanceof ServerPlayer shooter)) return;
            if (!(directSource instanceof AbstractArrow arrow)) return;
            // The bonus and piercing hits reuse this source, so they re-enter this listener with
            // the same arrow. The add call then returns false and they stop here, which keeps
            // bonuses from compounding.
            if (!processingBowHit.add(arrow.getUUID())) return;

            try {
                WeaponMasteryType type = WeaponMasteryType.BOW;
                PlayerData data = PlayerDataManager.get(shooter);
                int level = getLevel(data, type);

                if (tryStartMasteryXpCooldown(shooter, type)) {
                    grantMasteryXp(shooter, data, type, 1);
                }

                // Mastery damage bonus
                float bonusPct = WeaponMasteryType.damageBonusForLevel(level);
                if (bonusPct > 0) {
                    // Based on baseDamage, the arrow damage before reductions. Example: 6 base
                    // damage at bonusPct 0.1 gives 0.6.
                    float bonus = baseDamage * bonusPct;
                    int prevInvulnerableTime = entity.invulnerableTime;
                    entity.invulnerableTime = 0;
                    entity.hurtServer(shooter.level(), source, bonus);
                    // Restores the earlier value instead of leaving it at zero, so the target
                    // keeps the invulnerability the arrow hit gave it.
                    entity.invulnerableTime = prevInvulnerableTime;
                }

                // Piercing — 50% to deal base damage to the nearest other target along the arrow's path
                if (level >= BOW_PIERCE_UNLOCK_LEVEL && shooter.getRandom().nextFloat() < BOW_PIERCE_CHANCE) {
                    // The random roll passes about half the time; on failure there is no piercing
                    // for this arrow.
                    tryPiercingShot(arrow, entity, baseDamage, source, shooter.level());
                }

                // Marking (expiry is measured in server ticks, as checked by the refresh task)
                if (level >= BOW_MARK_UNLOCK_LEVEL) {
                    // Keyed by the entity object, so re-marking the same entity replaces its
                    // expiry.
                    bowMarkedTargets
                            .computeIfAbsent(shooter.getUUID(), k -> new HashMap<>())
                            .put(entity, shooter.level().getServer().getTickCount() + BOW_MARK_DURATION_TICKS);
                }
            } finally {
                // Runs even if a damage call throws, so the arrow never stays stuck in the guard
                // set.
                processingBowHit.remove(arrow.getUUID());
            }
        });
    }

    /**
     * Finds the living entity nearest the arrow inside a box reaching BOW_PIERCE_SWEEP_REACH
     * blocks along its motion. It then deals that entity the original base damage with the same
     * source.
     */
    private static void tryPiercingShot(AbstractArrow arrow, Entity alreadyHit, float baseDamage,
                                        net.minecraft.world.damagesource.DamageSource source, ServerLevel serverLevel) {
        Vec3 pos = arrow.position();
        Vec3 dir = arrow.getDeltaMovement();
        // A stopped arrow has no usable direction to build the box from, so no piercing happens.
        if (dir.lengthSqr() < 1e-6) return;

        Vec3 end   = pos.add(dir.normalize().scale(BOW_PIERCE_SWEEP_REACH));
        // Example: an arrow at x=0 moving along +x gives a box from x=-0.75 to 2.75, padded 0.75
        // on y and z as well.
        AABB sweep = new AABB(pos, end).inflate(BOW_PIERCE_SWEEP_RADIUS);

        LivingEntity next          = null;
        double       nearestDistSqr = Double.MAX_VALUE;
        // Candidates must be alive and not the first target. Nearness is the squared distance from
        // the arrow to each candidate's position, which orders the same as true distance.
        for (LivingEntity candidate : serverLevel.getEntitiesOfClass(
                LivingEntity.class, sweep,
                le -> le != alreadyHit && le.isAlive())) {
            double distSqr = pos.distanceToSqr(candidate.position());
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                next = candidate;
            }
        }
        if (next != null) {
            next.invulnerableTime = 0;
            next.hurtServer(serverLevel, source, baseDamage);
            next.invulnerableTime = 3;
        }
    }

    // -------------------------------------------------------------------------
    // Mastery XP on-hit cooldown helper
    //
    // Returns true if this hit is allowed to grant XP (cooldown has expired).
    // Side effect: starts the cooldown on a successful grant.
    // Damage bonuses and other procs should NOT consult this — only XP grants.
    // -------------------------------------------------------------------------

    private static boolean tryStartMasteryXpCooldown(ServerPlayer player, WeaponMasteryType type) {
        // The cooldown is kept per player and per type, so a fist hit and a shield block in the
        // same tick can both grant XP. Example: a grant at tick 100 sets expiry 110; a hit at 105
        // gets nothing, and one at 110 grants again.
        UUID uid = player.getUUID();
        int now  = player.tickCount;
        Map<WeaponMasteryType, Integer> cooldowns =
                masteryXpCooldownExpireTick.computeIfAbsent(uid, k -> new HashMap<>());
        Integer expire = cooldowns.get(type);
        // A refused hit does not extend the cooldown.
        if (expire != null && now < expire) return false;
        cooldowns.put(type, now + MASTERY_XP_COOLDOWN_TICKS);
        return true;
    }

    // -------------------------------------------------------------------------
    // Periodic tasks
    // -------------------------------------------------------------------------

    // Drops expired, dead or removed marks every tick, and every BOW_MARK_RESEND_INTERVAL_TICKS
    // sends each online shooter a glow packet for each of their marked targets.
    private static void registerMarkRefreshTick() {
        // Uses the server tick count because the bow hook stored the mark expiries from
        // getTickCount.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            int now = server.getTickCount();

            for (Map.Entry<UUID, Map<LivingEntity, Integer>> playerEntry : bowMarkedTargets.entrySet()) {
                Map<LivingEntity, Integer> marks = playerEntry.getValue();
                // Prunes in place through the entry set, dropping a target once it dies, leaves
                // the world, or reaches its expiry tick.
                marks.entrySet().removeIf(e ->
                        !e.getKey().isAlive() || e.getKey().isRemoved() || now >= e.getValue());

                // Pruning runs every tick, but sending only on ticks divisible by the resend
                // interval.
                if (marks.isEmpty() || now % BOW_MARK_RESEND_INTERVAL_TICKS != 0) continue;

                ServerPlayer viewer = server.getPlayerList().getPlayer(playerEntry.getKey());
                // An offline shooter's marks stay here until they expire or the periodic cleanup
                // removes them.
                if (viewer == null) continue;

                for (LivingEntity target : marks.keySet()) {
                    sendClientOnlyGlow(viewer, target);
                }
            }

            // Clean up empty player maps
            bowMarkedTargets.values().removeIf(Map::isEmpty);
        });
    }

    // Sets the glowing flag only long enough to build the entity data packet for the viewer, then clears it again
    private static void sendClientOnlyGlow(ServerPlayer viewer, LivingEntity target) {
        target.setGlowingTag(true);
        var glowPacket = new net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket(
                target.getId(), target.getEntityData().getNonDefaultValues());
        viewer.connection.send(glowPacket);
        target.setGlowingTag(false);
    }

    // Scythe kill heal: flat instant heal when a player holding a scythe kills a non-player entity.
    // Also drops the state of players no longer online every FIST_COMBO_WINDOW_TICKS.
    private static void registerScytheKillHealAndCleanup() {
        // Applies only to kills of non-players credited to a server player who holds a scythe in
        // the main hand.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer) return;
            if (!(source.getEntity() instanceof ServerPlayer sp)) return;
            WeaponMasteryType type = WeaponMasteryType.fromMeleeItem(sp.getMainHandItem());
            if (type != WeaponMasteryType.SCYTHE) return;

            PlayerData data = PlayerDataManager.get(sp);
            // Heals on every qualifying kill, with no cooldown.
            if (getLevel(data, WeaponMasteryType.SCYTHE) >= SCYTHE_KILL_HEAL_UNLOCK_LEVEL) {
                sp.heal(SCYTHE_KILL_HEAL_AMOUNT);
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once every FIST_COMBO_WINDOW_TICKS server ticks.
            if (server.getTickCount() % FIST_COMBO_WINDOW_TICKS != 0) return;
            // Copies the key sets because cleanup removes from these same maps while they are
            // looped over.
            for (UUID id : new HashSet<>(fistComboLastHitTick.keySet())) {
                if (server.getPlayerList().getPlayer(id) == null) cleanup(id);
            }
            for (UUID id : new HashSet<>(bowMarkedTargets.keySet())) {
                if (server.getPlayerList().getPlayer(id) == null) cleanup(id);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Level helpers
    // -------------------------------------------------------------------------

    public static int getLevel(PlayerData data, WeaponMasteryType type) {
        // A type with no stored XP counts as 0 XP.
        return WeaponMasteryType.levelForXp(data.weaponMasteryXp.getOrDefault(type, 0));
    }

    /**
     * Adds XP capped at maxXp, then shows a toast, announces any level-up with particles and
     * sound, and sends the updated data to the client.
     */
    public static void grantMasteryXp(ServerPlayer player, PlayerData data,
                                      WeaponMasteryType type, int amount) {
        int oldXp = data.weaponMasteryXp.getOrDefault(type, 0);
        // At the cap there is no change, no toast and no sync.
        if (oldXp >= WeaponMasteryType.maxXp()) return;

        int oldLevel = WeaponMasteryType.levelForXp(oldXp);
        // Example: with oldXp two below maxXp and amount 3, the stored value is exactly maxXp.
        int newXp    = Math.min(oldXp + amount, WeaponMasteryType.maxXp());
        data.weaponMasteryXp.put(type, newXp);
        int newLevel = WeaponMasteryType.levelForXp(newXp);

        LevelEventHandler.sendXpToast(player, type.masteryLabel(), amount);

        // Compares the levels before and after, so a grant that spans several levels shows one
        // message naming the final level.
        if (newLevel > oldLevel) {
            player.sendSystemMessage(
                    Component.literal(type.masteryLabel() + " Level " + newLevel + "!")
                            .withStyle(Style.EMPTY
                                    .withColor(WeaponMasteryType.MASTERY_COLOR)
                                    .withBold(true)));
            ServerLevel level = player.level();
            level.sendParticles(ParticleTypes.ENCHANT,
                    player.getX(), player.getY() + 1.0, player.getZ(),
                    40, 0.4, 0.5, 0.4, 0.6);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.2f);
        }

        // Sent on every grant that gets past the cap check, whether or not the level changed.
        MasterySyncPacket.sendTo(player, data);
    }

    /**
     * Removes every per-player entry this class keeps. The periodic task calls it for offline
     * players, and it is public for other callers.
     */
    public static void cleanup(UUID playerId) {
        fistComboCount.remove(playerId);
        fistComboLastHitTick.remove(playerId);
        fistComboBuffExpireTick.remove(playerId);
        shieldSlowCooldownExpireTick.remove(playerId);
        bowMarkedTargets.remove(playerId);
        masteryXpCooldownExpireTick.remove(playerId);
    }
}
