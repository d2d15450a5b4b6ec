/*
 * Tracks adventurer level XP and stat XP and drives skill, stat and brooch effects by hooking
 * Fabric server events. register wires one handler each to the server tick, damage, death, kill,
 * entity load, block break and attack events. onServerTick copies the server tick count into the
 * shared tick field, runs tickPlayer for each living player, steers arrows and resolves delayed
 * mob targets. Every cooldown, combo and window is measured against that tick. A hit passes
 * through allowDamage (avoidance, incoming reductions, outgoing bonuses, then the changed amount
 * stashed for changedAmount) and then through afterDamage, which trains stats and fires on-hurt
 * and on-hit procs. The inProc flag and masteryHits keep bonus and proc hits from being boosted or
 * proc'd again, and stat training also feeds level XP.
 */
package com.example;

import com.example.config.AdventurerModConfig;
import com.example.entity.ModEntityTypes;
import com.example.mobs.MobTierTracker;
import com.example.network.SyncPlayerDataPacket;
import com.example.network.XpGainPacket;
import com.example.spells.FieryCloakSpell;
import com.example.spells.PsychicSpell;
import com.example.spells.SoulFieryCloakSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Adventurer level and stats, and everything that runs on their events:
 * <ul>
 *   <li>Level XP (XP rate and Knowledge apply) raises the level at {@link PlayerData#LEVEL_XP_REQUIREMENTS}
 *       up to {@link PlayerData#MAX_LEVEL}, one Gift per level; kills, quests, spells and stat training give it.</li>
 *   <li>Stat XP from training ("Stats can be trained doing whatever is related to them"): landing hits →
 *       Strength, sprinting, swimming and dashing → Agility, taking damage → Defence, casting → Magic
 *       (through SpellApplier). Tiers at 501/1001/2001/…/9001/10000/15000 XP (J … SSS).</li>
 *   <li>The damage rules of levels and stats (Damage Reduction, Mitigation, Magic Resistance, level bow bonus),
 *       level regeneration bonus and mana regeneration (1 mana per {@code manaRegenInterval} ticks).</li>
 *   <li>The event side of the passive skills of tiers 1, 3 and 5 (attributes are in {@link SkillApplier}).</li>
 *   <li>Minotaur horde and undead army events.</li>
 * </ul>
 */
public class LevelEventHandler {

    /** Players currently under water (Aquatic Might's oxygen). */
    public static final Set<UUID> submergedPlayers = new HashSet<>();

    /**
     * getStatTierIndex counts how many of these thresholds are met, so tiers run 0 to 12: 500 XP
     * gives 0 (J), 501 gives 1 (I) and 15000 gives 12 (SSS).
     */
    private static final int[] STAT_TIER_XP = {501, 1001, 2001, 3001, 4001, 5001, 6001, 7001, 8001, 9001, 10000, 15000};
    /**
     * Holds one more name than STAT_TIER_XP has thresholds, so every index getStatTierIndex can
     * return has a name.
     */
    private static final String[] TIER_NAMES = {"J", "I", "H", "G", "F", "E", "D", "C", "B", "A", "S", "SS", "SSS"};
    /**
     * Slots walked by Rejuvenation (mending the player) and Fissure (wearing down the victim).
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Minimum gap in ticks between two Defence or two Strength training awards for one player,
     * checked against lastDefenceXpTick and lastStrengthXpTick; 10 ticks is half a second.
     */
    private static final int STAT_XP_COOLDOWN_TICKS = 10;
    /**
     * Sprinting or swimming ticks per Agility award of 2 base XP. The counter is not reset when
     * the player stops, so short sprints add up.
     */
    private static final int AGILITY_XP_INTERVAL_TICKS = 40;
    /**
     * Base amount before the XP rate and Knowledge scaling, and it is also counted as raw level XP
     * through trainStat.
     */
    private static final int DASH_AGILITY_XP = 4;
    /**
     * Progress is shown as charge * 100 / 300, so 150 ticks of charge reads 50%.
     */
    private static final int POWER_SHOT_FULL_TICKS = 300; // 15 s
    private static final float CLOAK_FIRE_SECONDS = 5f; // as the cloaks set projectiles alight
    /**
     * One shared generator for dodge, block, crit, proc, loot and spawn rolls.
     */
    private static final Random RANDOM = new Random();

    /**
     * Kept only in memory here. It scales both addLevelXp and trainStat.
     */
    private static double xpMultiplier = 1.0;
    /**
     * Mirror of the server tick count, set first thing in onServerTick. Damage and kill events
     * firing between ticks read the value from the last tick.
     */
    private static int tick;

    // Per-player session state
    private static final Map<UUID, Integer> manaRegenTicks = new HashMap<>();
    /**
     * Sprint and swim ticks accumulated toward the next Agility award.
     */
    private static final Map<UUID, Integer> agilityTicks = new HashMap<>();
    /**
     * Wind Bless charge in ticks of grounded sneaking, capped at 60.
     */
    private static final Map<UUID, Integer> leapCharge = new HashMap<>();
    /**
     * Power Shot charge in ticks, capped at POWER_SHOT_FULL_TICKS and consumed by the next loaded
     * arrow.
     */
    private static final Map<UUID, Integer> powerCharge = new HashMap<>();
    /**
     * Health seen on the previous tick, used by Chaotic Mitosis to measure healing.
     */
    private static final Map<UUID, Float> lastHealth = new HashMap<>();
    /**
     * Purification: effects already seen, so each effect instance is lengthened only once while it
     * stays active.
     */
    private static final Map<UUID, Set<Holder<MobEffect>>> knownEffects = new HashMap<>();
    /**
     * The combo is capped at 8, and a gap of more than 60 ticks since the last hit restarts it at
     * 1.
     */
    private static final Map<UUID, int[]> barrage = new HashMap<>();            // {combo, last hit tick}
    /**
     * Adaptation: the last damage kind taken and its stack count, from 1 to 10.
     */
    private static final Map<UUID, Adaptation> adaptation = new HashMap<>();
    /**
     * Players who were sneaking on the previous tick, used to detect the first tick of a sneak.
     */
    private static final Set<UUID> wasSneaking = new HashSet<>();
    // "uuid + key" -> server tick until which a cooldown or window lasts
    private static final Map<String, Integer> timers = new HashMap<>();
    // victim UUID -> tick of its last boosted / proc'd player hit (one per tick)
    private static final Map<UUID, Integer> lastBoostTick = new HashMap<>();
    /**
     * put returns the earlier tick, so a second hit on the same victim within one tick sees a
     * match and fires no procs.
     */
    private static final Map<UUID, Integer> lastProcTick = new HashMap<>();
    /**
     * Sneak-fired True Shot arrows, dropped once removed or after 100 ticks of life.
     */
    private static final Set<AbstractArrow> homingArrows = new HashSet<>();
    /**
     * Arrows carrying a full Power Shot, dropped once removed, after 1200 ticks, or when they
     * first hit.
     */
    private static final Set<AbstractArrow> powerArrows = new HashSet<>();
    /**
     * Mobs waiting to be aimed at a player, resolved by onServerTick once their tick arrives.
     */
    private static final List<PendingTarget> pendingTargets = new ArrayList<>();
    /** Victim UUID -> the amount the rules changed its hit to, taken by ChangedDamageMixin once ALLOW_DAMAGE lets the hit through. */
    private static final Map<UUID, Float> changedAmounts = new HashMap<>();
    /** Targets of a melee attack whose weapon mastery deals its bonus hit inside the attack event, before the melee hit. */
    private static final Set<UUID> masteryHits = new HashSet<>();
    /**
     * True while procDamage deals a hit, so that hit gets no outgoing bonuses and triggers no
     * further procs, which stops procs from chaining into each other.
     */
    private static boolean inProc;

    /**
     * Kind is one of the damageKind strings.
     */
    private record Adaptation(String kind, int stacks) {}
    /**
     * at is the server tick at which the mob takes the player as its target. The player is held by
     * UUID, so a player who has logged out resolves to null.
     */
    private record PendingTarget(Mob mob, UUID player, int at) {}

    /**
     * Each register call adds one listener to the event, so calling this twice would run every
     * handler twice per event.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(LevelEventHandler::onServerTick);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(LevelEventHandler::allowDamage);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(LevelEventHandler::afterDamage);
        ServerLivingEntityEvents.ALLOW_DEATH.register(LevelEventHandler::allowDeath);
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(LevelEventHandler::afterKill);
        ServerEntityEvents.ENTITY_LOAD.register(LevelEventHandler::onEntityLoad);
        PlayerBlockBreakEvents.AFTER.register(LevelEventHandler::afterBlockBreak);
        // Runs before WeaponMasteryManager's hook: its bonus hit passes through untouched, the melee hit takes the bonuses.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // fromMeleeItem gives null for items that are not mastery weapons, which skips the
            // mark.
            WeaponMasteryType type = WeaponMasteryType.fromMeleeItem(player.getMainHandItem());
            // The victim stays marked until its first player-attack hit reaches afterDamage, which
            // removes the mark, or until onServerTick clears the set at the end of the tick.
            if (player instanceof ServerPlayer && type != null && WeaponMasteryManager.getLevel(PlayerDataManager.get(player), type) > 0) {
                masteryHits.add(entity.getUUID());
            }
            // PASS lets other callbacks and the vanilla attack go on.
            return InteractionResult.PASS;
        });
    }

    // ── Level XP ──────────────────────────────────────────────────────────────

    /** Admin XP rate, applied to level XP and all stat XP. */
    public static void setXpMultiplier(double multiplier) {
        // No range is enforced. At 0, scaled amounts stay below 1, so no XP is gained beyond what
        // the fraction buffers already hold.
        xpMultiplier = multiplier;
    }

    public static void sendXpToast(ServerPlayer player, String label, int amount) {
        // Sends the client a packet naming the label and amount for its XP toast.
        ServerPlayNetworking.send(player, new XpGainPacket(label, amount));
    }

    /** Adds level XP scaled by the XP rate and Knowledge (fractions carry over), then levels up. */
    public static void addLevelXp(ServerPlayer player, PlayerData data, int amount) {
        // At the cap, XP is discarded and the fraction buffer is left as it is.
        if (amount <= 0 || data.level >= PlayerData.MAX_LEVEL) return;
        // Example: 7 XP at rate 1.5, Knowledge 1.0 and a buffer of 0.4 gives 10.9, so 10 is gained
        // and 0.9 carries over.
        float scaled = amount * (float) xpMultiplier * ModMobEffects.getLevelXpMultiplier(player) + data.levelXpBuffer;
        int gained = (int) scaled;
        data.levelXpBuffer = scaled - gained;
        // Awards below one whole point only grow the buffer, with no toast and no level check.
        if (gained <= 0) return;
        data.levelXp += gained;
        sendXpToast(player, "Level", gained);
        checkLevelUp(player.level().getServer(), player, data);
    }

    /** Raises the level while the cumulative XP reaches the next threshold, one Gift per level. */
    public static void checkLevelUp(MinecraftServer server, ServerPlayer player, PlayerData data) {
        // Remembered so that gifts, unlock messages and the early exit can be worked out after the
        // loop.
        int oldLevel = data.level;
        // Looping lets a single large award cross several levels, each granting one Gift.
        while (data.canLevelUp()) {
            data.level++;
            data.grantGiftPoint();
        }
        // Without a level change there are no bonuses, messages, sound or sync.
        if (data.level == oldLevel) return;
        // Bonuses are applied once, for the final level only.
        LevelBonusApplier.applyBonuses(player, data.level);
        // Max mana depends on the level as well as the Magic tier, so Magic is re-applied with the
        // current tier.
        StatApplier.applyMagic(player, getStatTierIndex(data.magicXp)); // each level adds max mana
        int gifts = data.level - oldLevel;
        player.sendSystemMessage(Component.literal("§6§lLevel Up! §r§6You are now Adventurer Level §l" + data.level
                + "§r§6. +" + gifts + (gifts == 1 ? " Gift" : " Gifts") + " to spend in your Codex."));
        // Each level crossed gets its unlock line, so going from 3 to 6 announces levels 4, 5 and
        // 6.
        for (int lv = oldLevel + 1; lv <= data.level; lv++) {
            String unlock = unlockText(lv);
            if (unlock != null) player.sendSystemMessage(Component.literal("§e" + unlock));
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Sent last, so the client receives the final level, XP and gifts in one sync.
        ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, player.registryAccess()));
    }

    /**
     * Levels not listed give null and print nothing. Java rejects duplicate case labels, so both
     * slot-level constants differ from 1, 2, 4, 5, 6 and 8 and from each other.
     */
    private static String unlockText(int level) {
        return switch (level) {
            case 1 -> "You can now learn a Tier 1 Skill.";
            case 2 -> "You can now learn a Tier 2 Spell.";
            case 4 -> "You can now learn a Tier 3 Skill.";
            case 5 -> "Your eyes evolve: you can now lock on to targets.";
            case 6 -> "You can now learn a Tier 4 Spell.";
            case 8 -> "You can now learn a Tier 5 Skill.";
            case PlayerData.TIER2_SECOND_SLOT_LEVEL -> "Your second Tier 2 Spell slot is open.";
            case PlayerData.TIER4_SECOND_SLOT_LEVEL -> "Your second Tier 4 Spell slot is open.";
            default -> null;
        };
    }

    // ── Stat XP ───────────────────────────────────────────────────────────────

    public static int getStatTierIndex(int xp) {
        // Negative XP stays at tier 0, and XP at or above 15000 gives the last index, 12.
        int tier = 0;
        while (tier < STAT_TIER_XP.length && xp >= STAT_TIER_XP[tier]) tier++;
        return tier;
    }

    /** Adds raw stat XP (no multiplier), clamped to 0 … the stat's cap. */
    public static void addStatXp(PlayerData data, String stat, int amount) {
        // Stat names are the lowercase enum names: "strength" becomes STRENGTH, and an unknown
        // name throws IllegalArgumentException.
        PlayerData.GiftStat gift = PlayerData.GiftStat.valueOf(stat.toUpperCase(Locale.ROOT));
        // The sum is computed in long so a large amount cannot overflow before it is clamped to 0
        // to cap. Example: 100 XP minus 150 becomes 0.
        int value = (int) Math.max(0L, Math.min(data.getStatCap(gift), (long) statXp(data, stat) + amount));
        switch (gift) {
            case STRENGTH -> data.strengthXp = value;
            case AGILITY -> data.agilityXp = value;
            case DEFENCE -> data.defenceXp = value;
            case MAGIC -> data.magicXp = value;
        }
    }

    /**
     * Read before a cast grants Magic XP and passed to afterMagicXp, which compares against it.
     */
    public static int preMagicXpTier(PlayerData data) {
        return getStatTierIndex(data.magicXp);
    }

    /** After a cast awarded Magic XP: a new Magic tier re-applies mana and is announced. */
    public static void afterMagicXp(MinecraftServer server, ServerPlayer player, PlayerData data, int oldTier) {
        // A jump over several tiers is announced once, with the final tier.
        if (getStatTierIndex(data.magicXp) > oldTier) onStatTierUp(player, data, "magic");
    }

    public static void grantDashAgilityXp(MinecraftServer server, ServerPlayer player, PlayerData data) {
        // Goes through trainStat, so the rate and Knowledge apply and the raw 4 also counts as
        // level XP.
        trainStat(player, data, "agility", DASH_AGILITY_XP);
    }

    /**
     * Any string other than the first three falls back to Magic, and the same holds for the two
     * buffer helpers below.
     */
    private static int statXp(PlayerData data, String stat) {
        return switch (stat) {
            case "strength" -> data.strengthXp;
            case "agility" -> data.agilityXp;
            case "defence" -> data.defenceXp;
            default -> data.magicXp;
        };
    }

    private static float statBuffer(PlayerData data, String stat) {
        return switch (stat) {
            case "strength" -> data.strengthXpBuffer;
            case "agility" -> data.agilityXpBuffer;
            case "defence" -> data.defenceXpBuffer;
            default -> data.magicXpBuffer;
        };
    }

    private static void setStatBuffer(PlayerData data, String stat, float value) {
        switch (stat) {
            case "strength" -> data.strengthXpBuffer = value;
            case "agility" -> data.agilityXpBuffer = value;
            case "defence" -> data.defenceXpBuffer = value;
            default -> data.magicXpBuffer = value;
        }
    }

    /**
     * Training: stat XP scaled by the XP rate and the stat's Knowledge effect (fractions carry over),
     * shown as a toast; a new tier re-applies the stat. The raw amount also counts as level XP.
     */
    private static void trainStat(ServerPlayer player, PlayerData data, String stat, int base) {
        // The same carry scheme as level XP, but with the stat's own Knowledge multiplier.
        float scaled = base * (float) xpMultiplier * ModMobEffects.getStatXpMultiplier(player, stat) + statBuffer(data, stat);
        int whole = (int) scaled;
        setStatBuffer(data, stat, scaled - whole);
        // The gain is measured after addStatXp clamps, so a stat at its cap gains 0, shows no
        // toast and checks no tier, while the buffer is still updated.
        int before = statXp(data, stat);
        addStatXp(data, stat, whole);
        int gained = statXp(data, stat) - before;
        if (gained > 0) {
            sendXpToast(player, Character.toUpperCase(stat.charAt(0)) + stat.substring(1), gained);
            // The tier is compared from before and after the gain, so crossing 501 from 495
            // triggers onStatTierUp once.
            if (getStatTierIndex(before + gained) > getStatTierIndex(before)) onStatTierUp(player, data, stat);
        }
        // The unscaled base goes to addLevelXp, which applies the rate and level Knowledge itself,
        // so level XP is granted even when the stat is capped.
        addLevelXp(player, data, base);
    }

    private static void onStatTierUp(ServerPlayer player, PlayerData data, String stat) {
        // Recomputed from the stored XP, so the message and the stat applier both use the tier the
        // player actually reached.
        int tier = getStatTierIndex(statXp(data, stat));
        switch (stat) {
            case "strength" -> StatApplier.applyStrength(player, tier);
            case "agility" -> StatApplier.applyAgility(player, tier);
            case "defence" -> StatApplier.applyDefence(player, tier);
            default -> StatApplier.applyMagic(player, tier);
        }
        player.sendSystemMessage(Component.literal("§b" + Character.toUpperCase(stat.charAt(0)) + stat.substring(1)
                + " reached Tier §l" + TIER_NAMES[tier] + "§r§b!"));
        // The same sound as a level-up, but quieter and higher-pitched.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    private static void onServerTick(MinecraftServer server) {
        // Set before any handler runs this tick, so tickPlayer and the timers all see the new
        // value.
        tick = server.getTickCount();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (ServerPlayer player : players) {
            // Dead players are skipped, so their charges, regeneration and training pause until
            // they respawn.
            if (player.isAlive()) tickPlayer(player, PlayerDataManager.get(player));
        }
        tickArrows();
        // Clearing here keeps a mastery mark from carrying over to a hit in a later tick.
        masteryHits.clear();
        // Entries that are due are removed whether or not they apply: an offline player or a dead
        // mob simply drops the entry.
        pendingTargets.removeIf(p -> {
            if (tick < p.at) return false;
            ServerPlayer target = server.getPlayerList().getPlayer(p.player);
            if (target != null && p.mob.isAlive()) p.mob.setTarget(target);
            return true;
        });
        // Every 1200 ticks (60 s), per-player state of offline players and expired timers are
        // pruned.
        if (tick % 1200 == 0) {
            Set<UUID> online = new HashSet<>();
            for (ServerPlayer p : players) online.add(p.getUUID());
            for (Map<UUID, ?> map : List.of(manaRegenTicks, agilityTicks, leapCharge, powerCharge, lastHealth,
                    knownEffects, barrage, adaptation)) {
                // Rejoining players start over with empty charges, combos and counters.
                map.keySet().retainAll(online);
            }
            wasSneaking.retainAll(online);
            SkillApplier.forget(online);
            // A timer whose end tick has passed is dropped; active reports it as inactive anyway.
            timers.values().removeIf(until -> until < tick);
            lastBoostTick.values().removeIf(t -> t < tick);
            lastProcTick.values().removeIf(t -> t < tick);
        }
    }

    /**
     * Runs once per tick for each living player. The order matters: submergedPlayers is updated
     * before tickSkills reads it.
     */
    private static void tickPlayer(ServerPlayer player, PlayerData data) {
        UUID id = player.getUUID();
        // Step height follows the Agility tier and is refreshed every tick.
        StatApplier.tickStepHeight(player, getStatTierIndex(data.agilityXp));

        // Mana: 1 per manaRegenInterval ticks; Mana Control 30% and Advanced Mana Control 60% faster.
        float regenSpeed = (data.manaControlBonusApplied ? 1.3f : 1f) * (data.AdvancedManaControlBonusApplied ? 1.6f : 1f);
        // The interval is divided by the speed factor and rounded, with a minimum of 1. Example:
        // an interval of 20 with both bonuses gives 20 / 2.08 = 9.6, so 1 mana every 10 ticks. The
        // counter keeps running at full mana.
        if (manaRegenTicks.merge(id, 1, Integer::sum) >= Math.max(1, Math.round(data.manaRegenInterval / regenSpeed))) {
            manaRegenTicks.put(id, 0);
            if (data.mana < data.maxMana) data.mana++;
        }

        // Read by Aquatic Might in tickSkills this same tick.
        if (player.isUnderWater()) submergedPlayers.add(id);
        else submergedPlayers.remove(id);

        // Agility trains while sprinting or swimming.
        if ((player.isSprinting() || player.isSwimming())
                && agilityTicks.merge(id, 1, Integer::sum) >= AGILITY_XP_INTERVAL_TICKS) {
            // Only reset after an award, so partial progress is kept between sprints.
            agilityTicks.put(id, 0);
            trainStat(player, data, "agility", 2);
        }

        // Runs before tickSkills, with its attributes handled in SkillApplier.
        SkillApplier.tick(player, data);
        tickSkills(player, data, id);

        // Once a second this also catches a pending level-up when XP was changed without
        // checkLevelUp.
        if (tick % 20 == 0) {
            if (data.canLevelUp()) checkLevelUp(player.level().getServer(), player, data);
            NightBlessingSkill.tick(player, SkillApplier.has(data, Skill.NIGHT_BLESSING));
            SunBlessingSkill.tick(player, SkillApplier.has(data, Skill.SUN_BLESSING));
            // Called every second for each player, but it acts only when the in-game day index
            // changes.
            tickMobEvents(player, data);
        }
        // Level (and Rejuvenation) bonus on top of natural regeneration (1 HP / 4 s when fed).
        if (tick % 80 == 0 && player.getFoodData().getFoodLevel() >= 18 && player.getHealth() < player.getMaxHealth()) {
            // The bonus is the level regen multiplier minus 1, plus 0.25 for Rejuvenation.
            // Example: a multiplier of 1.5 heals an extra 0.5 HP every 80 ticks. Zero or negative
            // bonuses heal nothing.
            float bonus = LevelBonusApplier.getRegenBonus(data.level) - 1f
                    + (data.getSkillTier5() == Skill.REJUVENATION ? 0.25f : 0f);
            if (bonus > 0) player.heal(bonus);
        }
    }

    /**
     * Per-tick effects for the three chosen skills. Each tier holds one skill, so at most one
     * branch per tier applies.
     */
    private static void tickSkills(ServerPlayer player, PlayerData data, UUID id) {
        Skill t1 = data.getSkillTier1(), t3 = data.getSkillTier3(), t5 = data.getSkillTier5();
        boolean sneaking = player.isShiftKeyDown();
        // wasSneaking.add returns true only when the player was not already in the set, which
        // marks the first sneaking tick.
        boolean sneakStart = sneaking && wasSneaking.add(id);
        if (!sneaking) wasSneaking.remove(id);

        // Wind Bless: sneaking in the air refreshes Slow Falling each tick, sneaking on the ground
        // charges, and releasing on the ground with 10 or more ticks of charge leaps.
        if (t1 == Skill.WIND_BLESS) {
            if (sneaking && !player.onGround()) {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 10, 0, false, false));
            } else if (sneaking) {
                // Capped at 60 ticks (3 s).
                leapCharge.merge(id, 1, (a, b) -> Math.min(60, a + b));
            } else {
                // The charge is removed on release, so releasing in mid-air wastes it.
                Integer charge = leapCharge.remove(id);
                if (charge != null && charge >= 10 && player.onGround()) {
                    // A full 3 s charge launches about 20 blocks up.
                    Vec3 v = player.getDeltaMovement();
                    // Upward speed is 0.6 + 1.4 * charge / 60: 30 ticks gives 1.3 and a full 60
                    // gives 2.0. Horizontal motion is kept.
                    player.setDeltaMovement(v.x, 0.6 + 1.4 * charge / 60.0, v.z);
                    // hurtMarked makes the server send the new velocity to the client.
                    player.hurtMarked = true;
                    player.level().playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_THROW,
                            SoundSource.PLAYERS, 0.8f, 1.2f);
                }
            }
        }
        // Predator's Eyes: while sneaking, Glowing lasting 15 ticks is renewed every 10 ticks, so
        // mobs within 80 blocks glow without a gap. Slowness III hits mobs within 10 blocks only
        // on the first sneaking tick.
        if (t1 == Skill.PREDATORS_EYES && sneaking) {
            if (tick % 10 == 0) {
                for (LivingEntity e : around(player, 80, player)) {
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 15, 0, false, false));
                }
            }
            if (sneakStart) {
                for (LivingEntity e : around(player, 10, player)) {
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2));
                }
            }
        }
        // Aquatic Might adds 30 air per second under water, never above the maximum.
        if (t1 == Skill.AQUATIC_MIGHT && submergedPlayers.contains(id) && tick % 20 == 0) {
            player.setAirSupply(Math.min(player.getMaxAirSupply(), player.getAirSupply() + 30));
        }
        // Effects lasting 40 ticks are renewed every 20 ticks, so they never lapse while the skill
        // is held.
        if (tick % 20 == 0) {
            if (t3 == Skill.DAMAGE_REFLECTION) player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 0, true, false));
            if (t5 == Skill.WARRIOR) player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 40, 0, true, false));
        }

        // Mutant Body / Purification immunities (Psychic's own root on its caster is left alone).
        if ((t3 == Skill.MUTANT_BODY || t3 == Skill.PURIFICATION) && !PsychicSpell.controlled.containsKey(id)) {
            // The list is copied because removing effects while iterating the live collection
            // would fail. Mutant Body removes only the four listed effects, Purification every
            // harmful one, and neither acts while the player is in PsychicSpell.controlled.
            for (MobEffectInstance inst : List.copyOf(player.getActiveEffects())) {
                Holder<MobEffect> e = inst.getEffect();
                boolean remove = t3 == Skill.PURIFICATION
                        ? e.value().getCategory() == MobEffectCategory.HARMFUL
                        : e.equals(MobEffects.POISON) || e.equals(MobEffects.HUNGER)
                                || e.equals(MobEffects.SLOWNESS) || e.equals(MobEffects.NAUSEA);
                if (remove) player.removeEffect(e);
            }
        }
        // Purification: each newly gained positive effect lasts 30% longer.
        if (t3 == Skill.PURIFICATION) {
            // An effect counts as new only the first time known.add accepts it. Re-adding it with
            // 1.3 times the remaining duration (600 ticks becomes 780) replaces the active
            // instance, and since it is now known it is not lengthened again.
            Set<Holder<MobEffect>> known = knownEffects.computeIfAbsent(id, k -> new HashSet<>());
            for (MobEffectInstance inst : List.copyOf(player.getActiveEffects())) {
                if (known.add(inst.getEffect()) && inst.getDuration() > 0
                        && inst.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL) {
                    player.addEffect(new MobEffectInstance(inst.getEffect(), Math.round(inst.getDuration() * 1.3f),
                            inst.getAmplifier(), inst.isAmbient(), inst.isVisible(), inst.showIcon()));
                }
            }
            // Effects that have ended are forgotten, so a later fresh application is lengthened
            // again.
            known.removeIf(e -> !player.hasEffect(e));
        }

        // Chaotic Mitosis: +50% of any health gained.
        float health = player.getHealth();
        // Stored every tick whatever the skill, so gaining Chaotic Mitosis later does not count
        // older healing.
        Float last = lastHealth.put(id, health);
        // Example: healing 2 HP adds another 1 HP.
        if (t3 == Skill.CHAOTIC_MITOSIS && last != null && health > last) {
            player.heal((health - last) * 0.5f);
            // Stores health after the bonus, so the bonus itself is not doubled on the next tick.
            lastHealth.put(id, player.getHealth());
        }

        // Fire Healing: 10 s of healing while burning, then 30 s of normal fire before it can repeat.
        if (t5 == Skill.FIRE_HEALING && player.isOnFire()) {
            // The first burning tick outside a cycle starts an 800-tick cycle and a 200-tick
            // healing window. That leaves 600 ticks of ordinary fire before it can restart.
            // avoidsHit also cancels fire damage during the window.
            if (!active(id, "fireCycle")) {
                start(id, "fireCycle", 800);
                start(id, "fireHeal", 200);
            }
            if (active(id, "fireHeal")) player.heal(0.5f);
        }
        // Rejuvenation: mends worn armor over time.
        if (t5 == Skill.REJUVENATION && tick % 40 == 0) {
            // Every 40 ticks each damaged armor piece regains one point of durability.
            for (EquipmentSlot slot : ARMOR) {
                ItemStack s = player.getItemBySlot(slot);
                if (s.isDamaged()) s.setDamageValue(s.getDamageValue() - 1);
            }
        }
        // Power Shot: charges while a bow is held, up to 15 s; the next arrow then carries it.
        if (t5 == Skill.POWER_SHOT) {
            // Putting the bow away drops the charge. Drawing the bow pauses it, and onEntityLoad
            // spends a full charge on the next arrow.
            if (!player.getMainHandItem().is(Items.BOW)) {
                powerCharge.remove(id);
            } else if (!player.isUsingItem()) {
                // The charge is shown on the action bar once a second, as a percentage until it is
                // ready.
                int charge = powerCharge.merge(id, 1, (a, b) -> Math.min(POWER_SHOT_FULL_TICKS, a + b));
                if (tick % 20 == 0) {
                    player.sendSystemMessage(Component.literal(charge >= POWER_SHOT_FULL_TICKS
                            ? "§6§lPower Shot ready!" : "§6Power Shot: " + charge * 100 / POWER_SHOT_FULL_TICKS + "%"), true);
                }
            }
        }
    }

    /** True Shot arrows home in on the nearest entity within 6 blocks; used-up arrows are dropped. */
    private static void tickArrows() {
        // Homing lasts 5 s of arrow life and power arrows 60 s. Removed arrows are dropped so the
        // sets do not grow.
        homingArrows.removeIf(a -> a.isRemoved() || a.tickCount > 100);
        powerArrows.removeIf(a -> a.isRemoved() || a.tickCount > 1200);
        for (AbstractArrow arrow : homingArrows) {
            Vec3 motion = arrow.getDeltaMovement();
            // Arrows slower than 0.1 blocks per tick, such as stuck ones, are not steered.
            if (motion.lengthSqr() < 0.01) continue;
            LivingEntity target = null;
            double best = Double.MAX_VALUE;
            // Picks the nearest living non-player within 6 blocks, skipping the arrow's owner.
            for (LivingEntity e : around(arrow, 6, arrow.getOwner())) {
                double d = e.distanceToSqr(arrow);
                if (d < best) {
                    best = d;
                    target = e;
                }
            }
            if (target == null) continue;
            // Aims at the target's mid-height rather than its feet.
            Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(arrow.position());
            // The arrow turns fully toward the target and its speed is raised to at least 1.0: a
            // speed of 0.5 becomes 1.0, while 2.5 is kept.
            arrow.setDeltaMovement(to.normalize().scale(Math.max(motion.length(), 1.0)));
            arrow.hurtMarked = true;
        }
    }

    private static void onEntityLoad(Entity entity, ServerLevel level) {
        // Only arrows whose owner is a server player are considered.
        if (!(entity instanceof AbstractArrow arrow) || !(arrow.getOwner() instanceof ServerPlayer player)) return;
        PlayerData data = PlayerDataManager.get(player);
        // True Shot homing is chosen by sneaking at the moment the arrow appears.
        if (data.getSkillTier3() == Skill.TRUE_SHOT && player.isShiftKeyDown()) homingArrows.add(arrow);
        if (data.getSkillTier5() == Skill.POWER_SHOT
                && powerCharge.getOrDefault(player.getUUID(), 0) >= POWER_SHOT_FULL_TICKS) {
            // The full charge is consumed by this arrow, so the next arrow starts from zero.
            powerCharge.remove(player.getUUID());
            powerArrows.add(arrow);
        }
    }

    // ── Damage ────────────────────────────────────────────────────────────────

    /**
     * Applies the level, stat and skill rules to a hit: a hit to avoid is cancelled; a changed amount
     * becomes the hit's own amount ({@link #changedAmount}).
     */
    private static boolean allowDamage(LivingEntity victim, DamageSource source, float amount) {
        // Cleared first, so a hit that is cancelled or left unchanged never leaves an old amount
        // for changedAmount.
        changedAmounts.remove(victim.getUUID());
        // GENERIC_KILL hits, such as the kill command, pass through unchanged.
        if (source.is(DamageTypes.GENERIC_KILL)) return true;
        if (!(victim.level() instanceof ServerLevel)) return true;
        float result = amount;
        if (victim instanceof ServerPlayer player) {
            PlayerData data = PlayerDataManager.get(player);
            // Returning false cancels the hit before any bonuses are worked out.
            if (avoidsHit(player, data, source)) return false;
            result = incoming(player, data, source, result);
        }
        // The mastery bonus hit gets no bonuses; only the following melee hit does.
        boolean masteryHit = source.is(DamageTypes.PLAYER_ATTACK) && masteryHits.contains(victim.getUUID());
        if (!inProc && !masteryHit && source.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
            // Only the first hit on a victim within one tick is boosted, because a second hit
            // finds this tick already stored.
            Integer prev = lastBoostTick.put(victim.getUUID(), tick);
            if (prev == null || prev != tick) result = outgoing(attacker, PlayerDataManager.get(attacker), victim, source, result);
        }
        // Within 0.001 of the original, the hit is left to vanilla and no amount is stored.
        if (Math.abs(result - amount) < 0.001f) return true;
        // Rules that bring a hit to 0 or below cancel it, for example a full 10 Adaptation stacks.
        if (result <= 0f) return false;
        changedAmounts.put(victim.getUUID(), result);
        return true;
    }

    /** The amount a hit that ALLOW_DAMAGE let through deals: the one the rules changed it to, else its own. */
    public static float changedAmount(LivingEntity victim, float amount) {
        // Removed on read, so the changed amount applies to exactly one hit.
        Float changed = changedAmounts.remove(victim.getUUID());
        return changed != null ? changed : amount;
    }

    private static boolean avoidsHit(ServerPlayer player, PlayerData data, DamageSource source) {
        Entity attacker = source.getEntity();
        // Physical means the hit has a direct entity and is not magic.
        boolean physical = source.getDirectEntity() != null && !isMagic(source);
        Skill t1 = data.getSkillTier1(), t3 = data.getSkillTier3(), t5 = data.getSkillTier5();
        // Conditions are checked before the roll, so Reflexive Defense has a 15% chance and the
        // two 5% blocks roll only when they apply. Dodges and blocks are shown on the action bar.
        if (t1 == Skill.REFLEXIVE_DEFENSE && physical && RANDOM.nextFloat() < 0.15f) {
            player.sendSystemMessage(Component.literal("§bDodged!"), true);
            return true;
        }
        if (t3 == Skill.DOMINANT_POSTURE && attacker instanceof LivingEntity && RANDOM.nextFloat() < 0.05f) {
            player.sendSystemMessage(Component.literal("§6Blocked!"), true);
            return true;
        }
        // Guardian's Resilience blocks only direct hits from a living attacker while the player
        // holds at least one shield.
        if (t5 == Skill.GUARDIANS_RESILIENCE && attacker instanceof LivingEntity && source.getDirectEntity() == attacker
                && shieldsHeld(player) > 0 && RANDOM.nextFloat() < 0.05f) {
            player.sendSystemMessage(Component.literal("§6Blocked!"), true);
            return true;
        }
        // Fire Healing cancels fire, in-fire and lava damage only while its healing window is
        // active.
        return t5 == Skill.FIRE_HEALING && isFire(source) && active(player.getUUID(), "fireHeal");
    }

    /** Damage a player takes: level + Defence reduction and mitigation (physical), magic resistance, skills. */
    private static float incoming(ServerPlayer player, PlayerData data, DamageSource source, float amount) {
        boolean magic = isMagic(source);
        boolean projectile = source.getDirectEntity() instanceof Projectile;
        // The Defence tier adds the Gift tier bonus to the XP tier.
        int defTier = getStatTierIndex(data.defenceXp) + data.getGiftTierBonus(PlayerData.GiftStat.DEFENCE);
        float limiter = data.getLimiterFraction(PlayerData.LimiterStat.DEFENCE);
        float result = amount;
        // Physical reduction sums level, Defence and brooch resistance, capped at 0.75, and is
        // then multiplied by Defence mitigation. Example: 0.2 + 0.3 + 0.4 is capped to 0.75,
        // leaving 25% times the mitigation.
        if (!magic && source.getDirectEntity() != null) {
            float reduction = Math.min(0.75f, LevelBonusApplier.getDamageReduction(data.level)
                    + StatApplier.getDefenceReduction(defTier, limiter)
                    + BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.RESISTANCE));
            result *= (1f - reduction) * Math.max(0f, StatApplier.getMitigationMultiplier(defTier, limiter));
        } else if (magic) {
            // Magic gets only magic resistance. Non-magic hits without a direct entity, such as
            // falls or burning, get neither branch.
            result *= Math.max(0f, 1f - StatApplier.getMagicResistance(defTier, limiter));
        }
        Skill t3 = data.getSkillTier3(), t5 = data.getSkillTier5();
        // Skill factors multiply. Example: Protector 0.55 with a cloak's 0.8 leaves 0.44 of the
        // hit.
        if (t3 == Skill.MUTANT_BODY) result *= 0.85f;
        if (t3 == Skill.COUNTER_STRIKES) result *= 0.9f;
        if (t3 == Skill.DEEP_POWERS && player.isInWater()) result *= 0.8f;
        if (t5 == Skill.BULLET_PROOF) result *= projectile ? 0.45f : 0.9f;
        if (t5 == Skill.GUARDIANS_RESILIENCE) {
            int shields = shieldsHeld(player);
            // Two shields leave 45% of the hit and one shield leaves 70%.
            if (shields > 0) result *= shields == 2 ? 0.45f : 0.7f;
        }
        if (t5 == Skill.WATER_EXPERTISE && player.isInWaterOrRain()) result *= 0.8f;
        if (t5 == Skill.PROTECTOR) result *= 0.55f;
        // The cloak cuts hits from other living sources by 20%.
        if (cloaked(player) && source.getEntity() instanceof LivingEntity && source.getEntity() != player) result *= 0.8f;
        if (t5 == Skill.ADAPTATION_SKILL) {
            String kind = damageKind(source, projectile, magic);
            Adaptation prev = adaptation.get(player.getUUID());
            // A repeat of the same kind adds a stack up to 10, and any other kind resets to 1.
            // Example: a third explosion in a row takes 30% less, and at 10 stacks the hit drops
            // to 0 and is cancelled.
            int stacks = prev != null && prev.kind.equals(kind) ? Math.min(10, prev.stacks + 1) : 1;
            adaptation.put(player.getUUID(), new Adaptation(kind, stacks));
            player.sendSystemMessage(Component.literal("§7Adaptation (" + kind + "): §f" + stacks * 10 + "%"), true);
            result *= 1f - 0.1f * stacks;
        }
        return result;
    }

    /** Damage a player deals with melee or arrows: skill bonuses, the level bow bonus. */
    private static float outgoing(ServerPlayer p, PlayerData d, LivingEntity victim, DamageSource source, float amount) {
        Entity direct = source.getDirectEntity();
        boolean melee = source.is(DamageTypes.PLAYER_ATTACK);
        // Only melee hits and arrow hits are changed; spells and other projectiles keep their
        // amount.
        if (!melee && !(direct instanceof AbstractArrow)) return amount;
        Skill t1 = d.getSkillTier1(), t3 = d.getSkillTier3(), t5 = d.getSkillTier5();
        UUID id = p.getUUID();
        // Flat bonuses are added before multipliers apply, giving (amount + flat) * mult. Example:
        // 6 melee with Martial Artist and a cloak gives (6 + 4 + 2) * 1.2 = 14.4.
        float flat = 0f, mult = 1f;
        if (melee) {
            boolean empty = p.getMainHandItem().isEmpty();
            if (empty && t1 == Skill.MARTIAL_ARTIST) flat += 4f;
            if (empty && t1 == Skill.DRAIN_PUNCH) flat += 3f;
            if (t1 == Skill.AQUATIC_MIGHT && p.isInWaterOrRain()) flat += 4f;
            if (t3 == Skill.SWORD_MASTERY && WeaponMasteryType.fromMeleeItem(p.getMainHandItem()) == WeaponMasteryType.SWORD) flat += 3f;
            if (t3 == Skill.DEEP_POWERS && p.isInWater()) flat += 4f;
            if (t1 == Skill.RELENTLESS_BARRAGE) {
                int[] combo = barrage.computeIfAbsent(id, k -> new int[2]);
                // Hits within 60 ticks of the last raise the combo up to 8, adding 5% each, up to
                // 1.4 times. A longer gap restarts it at 1.
                combo[0] = tick - combo[1] <= 60 ? Math.min(8, combo[0] + 1) : 1;
                combo[1] = tick;
                mult *= 1f + 0.05f * combo[0];
            }
            // The counter window is opened by taking a hit while sneaking (onPlayerHurt).
            // onPlayerHit closes it when it is used.
            if (t3 == Skill.COUNTER_STRIKES && active(id, "counter")) mult *= 1.25f;
            if (t3 == Skill.BACKSTABBING && isBehind(p, victim)) mult *= 1.5f;
            // Brooch Critical Chance: a critical strike, x1.5 as the game's.
            if (RANDOM.nextFloat() < BroochEffectHandler.getTotalAffixValue(p, BroochAffixType.CRITICAL_CHANCE)) mult *= 1.5f;
            // The cloak adds +2 and then 20% to melee.
            if (cloaked(p)) {
                flat += 2f;
                mult *= 1.2f;
            }
        } else {
            if (t1 == Skill.ARCHER) flat += 3f;
            if (t3 == Skill.TRUE_SHOT) {
                flat += 5f;
                // Homing arrows deal 60% after the +5 flat bonus.
                if (homingArrows.contains(direct)) mult *= 0.6f;
            }
            if (powerArrows.contains(direct)) mult *= 2f;
            // Level bow bonus and brooch bow damage are summed into one factor on the whole arrow
            // hit.
            mult *= LevelBonusApplier.getDamageBonus(d.level) + BroochEffectHandler.getTotalAffixValue(p, BroochAffixType.BOW_DAMAGE);
        }
        if (t1 == Skill.SCORCHING_PRECISION && victim.isOnFire()) flat += 4f;
        // Slayer adds 10% of max health, non-players only. Undead Slayer adds 30% against mobs
        // tagged undead.
        if (t1 == Skill.SLAYER && !(victim instanceof Player)) flat += victim.getMaxHealth() * 0.10f;
        if (t1 == Skill.UNDEAD_SLAYER && victim.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
            flat += victim.getMaxHealth() * 0.30f;
        }
        if (t3 == Skill.APEX_IMPACT && victim.getHealth() >= victim.getMaxHealth()) mult *= 1.2f;
        if (t5 == Skill.WATER_EXPERTISE && p.isInWaterOrRain()) mult *= 1.2f;
        if (t5 == Skill.LAST_STAND_MIGHT && p.getHealth() < 8f) mult *= 1.2f;
        // Warrior grows as health falls. Example: 5 of 20 HP gives 1 + 0.6 * 0.75 = 1.45.
        if (t5 == Skill.WARRIOR) mult *= 1f + 0.6f * (1f - p.getHealth() / p.getMaxHealth());
        return (amount + flat) * mult;
    }

    private static void afterDamage(LivingEntity victim, DamageSource source, float baseDamage, float damageTaken, boolean blocked) {
        // && binds tighter than ||, so the mastery mark is removed only for player-attack hits
        // outside a proc. That one bonus hit fires no procs, and the next melee hit does.
        if (inProc || source.is(DamageTypes.PLAYER_ATTACK) && masteryHits.remove(victim.getUUID())
                || damageTaken <= 0f || !(victim.level() instanceof ServerLevel level)) return;
        // Both branches can run, for example when one player hits another.
        if (victim instanceof ServerPlayer player) onPlayerHurt(player, source, damageTaken);
        if (source.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
            // One round of on-hit effects per victim per tick.
            Integer prev = lastProcTick.put(victim.getUUID(), tick);
            if (prev == null || prev != tick) onPlayerHit(attacker, victim, source, damageTaken, level);
        }
    }

    private static void onPlayerHurt(ServerPlayer player, DamageSource source, float damage) {
        PlayerData data = PlayerDataManager.get(player);
        UUID id = player.getUUID();
        LivingEntity attacker = source.getEntity() instanceof LivingEntity le && le != player ? le : null;
        // Defence XP at most every 10 ticks, with a base of the damage rounded and held between 1
        // and 10: 3.4 gives 3, 25 gives 10.
        if (tick - data.lastDefenceXpTick >= STAT_XP_COOLDOWN_TICKS) {
            data.lastDefenceXpTick = tick;
            trainStat(player, data, "defence", Math.max(1, Math.min(10, Math.round(damage))));
        }
        barrage.remove(id); // Relentless Barrage: getting hit resets the combo
        // A cloaked player sets living attackers alight for 5 seconds.
        if (attacker != null && cloaked(player)) attacker.igniteForSeconds(CLOAK_FIRE_SECONDS);
        Skill t1 = data.getSkillTier1(), t3 = data.getSkillTier3(), t5 = data.getSkillTier5();
        if (t1 == Skill.BETTER_ENDURANCE) {
            // The cooldown starts only when health is under 4, because ready is reached only then.
            // It heals 25% of the hit once per 300 ticks.
            if (player.getHealth() < 4f && ready(id, "endurance", 300)) player.heal(damage * 0.25f);
            if (player.getHealth() <= 8f) player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 20, 0));
        }
        if (t1 == Skill.ROUGH_SKIN) {
            player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 0));
            // Thorns through procDamage, so it gets no bonuses and fires no further procs.
            if (attacker != null) procDamage(attacker, player.level().damageSources().thorns(player), 4f);
        }
        // Sneaking when hit opens a 60-tick window, used by the next melee hit.
        if (t3 == Skill.COUNTER_STRIKES && player.isShiftKeyDown()) start(id, "counter", 60);
        // A 40-tick cooldown limits how often attackers are slowed and fatigued.
        if (t3 == Skill.DOMINANT_POSTURE && attacker != null && ready(id, "posture", 40)) {
            attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1));
            attacker.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, 0));
        }
        if (t3 == Skill.DAMAGE_REFLECTION && attacker != null && player.isShiftKeyDown()) {
            // Reflects half of the damage taken, only while sneaking.
            procDamage(attacker, player.level().damageSources().thorns(player), damage * 0.5f);
        }
        // Absorption II for 10 seconds, at most once every 600 ticks.
        if (t5 == Skill.ENHANCED_CONSTITUTION && ready(id, "constitution", 600)) {
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 1));
        }
    }

    private static void onPlayerHit(ServerPlayer p, LivingEntity victim, DamageSource source, float damage, ServerLevel level) {
        PlayerData data = PlayerDataManager.get(p);
        UUID id = p.getUUID();
        Entity direct = source.getDirectEntity();
        boolean melee = source.is(DamageTypes.PLAYER_ATTACK);
        // Strength XP at most every 10 ticks for melee or projectile hits, with a base of half the
        // damage rounded and held between 1 and 10: 7 damage gives 4.
        if ((melee || direct instanceof Projectile) && tick - data.lastStrengthXpTick >= STAT_XP_COOLDOWN_TICKS) {
            data.lastStrengthXpTick = tick;
            trainStat(p, data, "strength", Math.max(1, Math.min(10, Math.round(damage / 2f))));
        }
        Skill t1 = data.getSkillTier1(), t3 = data.getSkillTier3();
        // remove returns true only on the arrow's first hit, so it explodes once. Mobs within 3
        // blocks of the victim, except the victim, take half the hit as explosion damage.
        if (direct instanceof AbstractArrow arrow && powerArrows.remove(arrow)) {
            // Power Shot: explodes on hit in a 3 block radius.
            level.sendParticles(ParticleTypes.EXPLOSION, victim.getX(), victim.getY(0.5), victim.getZ(), 1, 0, 0, 0, 0);
            level.playSound(null, victim.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1f, 1f);
            for (LivingEntity e : around(victim, 3, p)) {
                if (e != victim) procDamage(e, level.damageSources().explosion(p, p), damage * 0.5f);
            }
        }
        // Keeps at least 20 fire ticks on the victim, for ranged hits as well as melee.
        if (t1 == Skill.SCORCHING_PRECISION) victim.setRemainingFireTicks(Math.max(victim.getRemainingFireTicks(), 20));
        // Everything below applies to melee hits only.
        if (!melee) return;
        if (cloaked(p)) victim.igniteForSeconds(CLOAK_FIRE_SECONDS);
        boolean empty = p.getMainHandItem().isEmpty();
        if (t1 == Skill.SWIFT_STRIKER) p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 20, 0));
        if (t1 == Skill.MARTIAL_ARTIST && empty) p.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 30, 0));
        if (t1 == Skill.DRAIN_PUNCH && empty) {
            p.getFoodData().eat(1, 0.1f);
            data.mana = Math.min(data.maxMana, data.mana + 3);
        }
        // The cooldown key includes the victim's UUID, so each victim can be poisoned once every
        // 200 ticks.
        if (t1 == Skill.SHADOWY_POISON && empty && ready(id, "poison" + victim.getUUID(), 200)) {
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
            victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 0));
        }
        if (t3 == Skill.SWORD_MASTERY && WeaponMasteryType.fromMeleeItem(p.getMainHandItem()) == WeaponMasteryType.SWORD) {
            // Splash damage of 2 to mobs within 3 blocks of the victim.
            for (LivingEntity e : around(victim, 3, p)) {
                if (e != victim) procDamage(e, level.damageSources().playerAttack(p), 2f);
            }
        }
        if (t3 == Skill.FISSURE) {
            for (EquipmentSlot slot : ARMOR) {
                ItemStack s = victim.getItemBySlot(slot);
                if (s.isDamageableItem()) s.hurtAndBreak(2, victim, slot);
            }
        }
        if (t3 == Skill.FLEET_FOOTED_STRIKES) p.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 1));
        if (t3 == Skill.MULTI_STRIKE && p.isShiftKeyDown()) {
            // Three rounds, each dealing 30% of the hit to every non-player within 6 blocks of the
            // victim, the victim included unless it is a player. procDamage clears
            // invulnerability, so all three land.
            for (int i = 0; i < 3; i++) {
                for (LivingEntity e : around(victim, 6, p)) procDamage(e, level.damageSources().playerAttack(p), damage * 0.3f);
            }
        }
        // The chance is rolled first, so the 20-tick cooldown starts only on a successful roll.
        if (t3 == Skill.LIFE_STEAL && RANDOM.nextFloat() < 0.4f && ready(id, "lifeSteal", 20)) {
            p.heal(2f);
            data.mana = Math.min(data.maxMana, data.mana + 5);
        }
        if (t3 == Skill.COUNTER_STRIKES && active(id, "counter")) {
            // Using the counter closes the window. The same hit already got the 1.25 multiplier in
            // outgoing.
            timers.remove(id + "counter");
            p.heal(1f);
        }
    }

    /** Unshakeable Will: once every 5 minutes a killing blow leaves you at 4 hearts with Fire Resistance. */
    private static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        // Non-players and GENERIC_KILL deaths go ahead.
        if (!(entity instanceof ServerPlayer player) || source.is(DamageTypes.GENERIC_KILL)) return true;
        if (PlayerDataManager.get(player).getSkillTier5() != Skill.UNSHAKEABLE_WILL) return true;
        // ready starts the 6000-tick (5 minute) cooldown only when the save happens.
        if (!ready(player.getUUID(), "will", 6000)) return true;
        // 8 HP is 4 hearts.
        player.setHealth(8f);
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
        player.sendSystemMessage(Component.literal("§6§lUnshakeable Will! §r§6You refuse to fall."));
        // false cancels the death.
        return false;
    }

    /** Kills give level XP by the mob's health and level; Bloodlust grants Strength. */
    private static void afterKill(ServerLevel level, Entity killer, LivingEntity killed, DamageSource source) {
        // Only direct kills by a player count.
        if (!(killer instanceof ServerPlayer player)) return;
        PlayerData data = PlayerDataManager.get(player);
        if (killed instanceof Mob) {
            int mobLevel = MobTierTracker.getLevel(killed.getUUID());
            // XP is max health * 0.5 * (1 + 0.2 * mob level), at least 1. Example: a 20 HP mob of
            // level 2 gives 14.
            addLevelXp(player, data, Math.max(1, Math.round(killed.getMaxHealth() * 0.5f * (1f + 0.2f * mobLevel))));
        }
        if (data.getSkillTier5() == Skill.BLOODLUST) {
            player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, player.hasEffect(MobEffects.STRENGTH) ? 1 : 0));
        }
        // Brooch Looting: with that chance the mob's drops once more, a bonus drop as the Looting enchantment gives.
        if (RANDOM.nextFloat() < BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.LOOTING)) {
            // Rolls the mob's loot table once more, with this kill's position and damage source,
            // and drops the results where the mob died.
            killed.getLootTable().ifPresent(key -> level.getServer().reloadableRegistries().getLootTable(key)
                    .getRandomItems(new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, killed)
                            .withParameter(LootContextParams.ORIGIN, killed.position())
                            .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                            .create(LootContextParamSets.ENTITY))
                    .forEach(stack -> killed.spawnAtLocation(level, stack)));
        }
    }

    /** Brooch Fortune: with that chance the broken block's drops once more, a bonus drop as the Fortune enchantment gives. */
    private static void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (RANDOM.nextFloat() < BroochEffectHandler.getTotalAffixValue(player, BroochAffixType.FORTUNE)) {
            // Drops the block's resources once more, using the player's main-hand tool.
            Block.dropResources(state, world, pos, blockEntity, player, player.getMainHandItem());
        }
    }

    // ── Mob events ────────────────────────────────────────────────────────────

    /** Once per in-game day: every N days a chance of a Minotaur horde / undead army (overworld). */
    private static void tickMobEvents(ServerPlayer player, PlayerData data) {
        // Overworld only. Each event keeps its own last-day index and day counter in PlayerData.
        ServerLevel level = player.level();
        if (level.dimension() != Level.OVERWORLD) return;
        // Day index from day time: 24000 ticks per day.
        long day = level.getDayTime() / 24000L;
        AdventurerModConfig.MobEvents events = AdventurerModConfig.INSTANCE.mobEvents;
        // The counter rises once per new day. When it reaches daysBetweenChecks it resets and
        // rolls the chance, but only if the player has reached the event's minimum level.
        if (day != data.lastHordeCheckDayIndex) {
            data.lastHordeCheckDayIndex = day;
            if (++data.hordeDayCounter >= events.minotaurHorde.daysBetweenChecks) {
                data.hordeDayCounter = 0;
                if (data.level >= events.minotaurHorde.minLevel && RANDOM.nextDouble() < events.minotaurHorde.chance) {
                    player.sendSystemMessage(Component.literal("§cYou feel the ground shake — a horde of Minotaurs is closing in!"));
                    spawnMinotaurHorde(level, player);
                }
            }
        }
        if (day != data.lastZombieArmyCheckDayIndex) {
            data.lastZombieArmyCheckDayIndex = day;
            if (++data.zombieArmyDayCounter >= events.undeadArmy.daysBetweenChecks) {
                data.zombieArmyDayCounter = 0;
                if (data.level >= events.undeadArmy.minLevel && RANDOM.nextDouble() < events.undeadArmy.chance) {
                    spawnZombieArmy(level, player);
                }
            }
        }
    }

    public static void spawnMinotaurHorde(ServerLevel level, ServerPlayer player) {
        AdventurerModConfig.MobEvents.MinotaurHorde cfg = AdventurerModConfig.INSTANCE.mobEvents.minotaurHorde;
        // Count is between minCount and maxCount inclusive. The max keeps nextInt's bound
        // positive, so a maximum below the minimum gives exactly minCount.
        int count = cfg.minCount + RANDOM.nextInt(Math.max(1, cfg.maxCount - cfg.minCount + 1));
        for (int i = 0; i < count; i++) {
            // A delay of 0 targets the player at once.
            spawnNear(level, player, ModEntityTypes.MINOTAUR, cfg.minDistance, cfg.maxDistance, cfg.maxPlacementAttempts, 0);
        }
    }

    /** Zombies with every third a skeleton, marching on the player after a short delay. */
    public static void spawnZombieArmy(ServerLevel level, ServerPlayer player) {
        AdventurerModConfig.MobEvents.UndeadArmy cfg = AdventurerModConfig.INSTANCE.mobEvents.undeadArmy;
        player.sendSystemMessage(Component.literal("§4An undead army rises and marches toward you!"));
        for (int i = 0; i < cfg.mobCount; i++) {
            // Indices 2, 5, 8 and so on are skeletons, so every third mob is a skeleton.
            spawnNear(level, player, i % 3 == 2 ? EntityTypes.SKELETON : EntityTypes.ZOMBIE,
                    cfg.minDistance, cfg.maxDistance, cfg.maxPlacementAttempts, cfg.targetDelayTicks);
        }
    }

    private static void spawnNear(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type,
                                  int minDistance, int maxDistance, int attempts, int targetDelay) {
        // Each call spawns at most one mob; if every attempt lands in fluid, none spawns.
        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Distance is uniform between the minimum and maximum; a maximum below the minimum
            // gives the minimum.
            double dist = minDistance + RANDOM.nextDouble() * Math.max(0, maxDistance - minDistance);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * dist);
            // Placed on the topmost motion-blocking block, ignoring leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Spots with fluid are skipped, so mobs are not dropped into water or lava.
            if (!level.getFluidState(pos).isEmpty()) continue;
            Mob mob = type.create(level, EntitySpawnReason.EVENT);
            // A type that cannot be created gives up rather than retrying.
            if (mob == null) return;
            mob.snapTo(x + 0.5, y, z + 0.5, RANDOM.nextFloat() * 360f, 0f);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
            level.addFreshEntity(mob);
            if (targetDelay <= 0) mob.setTarget(player);
            else pendingTargets.add(new PendingTarget(mob, player.getUUID(), tick + targetDelay));
            return;
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Living non-player entities within {@code radius} of {@code center}, other than {@code except}. */
    private static List<LivingEntity> around(Entity center, double radius, Entity except) {
        // The box is widened by the radius and then filtered by exact distance. Players are always
        // excluded, as well as except.
        return center.level().getEntitiesOfClass(LivingEntity.class, center.getBoundingBox().inflate(radius),
                e -> e != except && e.isAlive() && !(e instanceof Player) && e.distanceTo(center) <= radius);
    }

    /** Extra damage from a skill (ignores i-frames, no further skill effects). */
    private static void procDamage(LivingEntity target, DamageSource source, float amount) {
        // Non-positive amounts, dead targets and client-side targets are ignored.
        if (amount <= 0f || !target.isAlive() || !(target.level() instanceof ServerLevel level)) return;
        inProc = true;
        try {
            // Clearing invulnerability lets a proc land right after the hit that caused it.
            target.invulnerableTime = 0;
            target.hurtServer(level, source, amount);
        } finally {
            // finally resets the flag even if the hit throws.
            inProc = false;
        }
    }

    /** Fiery Cloak or Soul Fiery Cloak on: attackers and targets set alight, +2 and +20% melee damage, 20% less taken. */
    private static boolean cloaked(ServerPlayer player) {
        // Either cloak spell counts.
        return FieryCloakSpell.isActive(player) || SoulFieryCloakSpell.isActive(player);
    }

    private static boolean isBehind(LivingEntity attacker, LivingEntity victim) {
        // The victim's look direction is compared horizontally with the direction from attacker to
        // victim.
        Vec3 facing = victim.getLookAngle();
        Vec3 toVictim = victim.position().subtract(attacker.position());
        double len = Math.sqrt(toVictim.x * toVictim.x + toVictim.z * toVictim.z);
        // A normalized dot product above 0.5 means the attacker is within about 60 degrees of
        // straight behind when the victim looks level. Standing at the same spot counts as not
        // behind.
        return len > 0 && (facing.x * toVictim.x + facing.z * toVictim.z) / len > 0.5;
    }

    private static int shieldsHeld(ServerPlayer player) {
        // Gives 0, 1 or 2.
        return (player.getMainHandItem().is(Items.SHIELD) ? 1 : 0) + (player.getOffhandItem().is(Items.SHIELD) ? 1 : 0);
    }

    private static boolean isMagic(DamageSource source) {
        // Wither counts as magic, so it gets magic resistance and not physical reduction.
        return source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.WITHER);
    }

    private static boolean isFire(DamageSource source) {
        return source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.LAVA);
    }

    private static String damageKind(DamageSource source, boolean projectile, boolean magic) {
        // Checked in order, so a projectile is counted as projectile even when magic, and only
        // hits whose causing entity is also the direct entity are melee.
        if (projectile) return "projectile";
        if (magic) return "magic";
        if (isFire(source)) return "fire";
        if (source.is(DamageTypes.EXPLOSION) || source.is(DamageTypes.PLAYER_EXPLOSION)) return "explosion";
        if (source.getEntity() != null && source.getDirectEntity() == source.getEntity()) return "melee";
        return "other";
    }

    /** True (and restarts the cooldown) when the player's cooldown {@code key} has run out. */
    private static boolean ready(UUID id, String key, int cooldownTicks) {
        // Only an expired cooldown starts again, so calling ready while it runs does not extend
        // it.
        if (active(id, key)) return false;
        start(id, key, cooldownTicks);
        return true;
    }

    private static boolean active(UUID id, String key) {
        // The key joins the UUID string with the name, and the timer runs out on the tick it
        // stores.
        Integer until = timers.get(id + key);
        return until != null && tick < until;
    }

    private static void start(UUID id, String key, int durationTicks) {
        // Overwrites any running timer with this key.
        timers.put(id + key, tick + durationTicks);
    }
}
