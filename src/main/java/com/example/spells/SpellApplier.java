package com.example.spells;

import com.example.LevelEventHandler;
import com.example.ModItems;
import com.example.ModMobEffects;
import com.example.PlayerData;
import com.example.PlayerDataManager;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Shared spell helpers: the magic staff bonus and cast feedback, the magic
 * tier curve, magic XP awards and the spell damage sources.
 *
 * <p>While a player holds a {@link ModItems#MAGIC_STAFF} in either hand,
 * spell power is multiplied by {@value #STAFF_EFFECT_MULTIPLIER} and mana
 * cost by {@value #STAFF_MANA_MULTIPLIER}. Every check reads only the given
 * player's held items.</p>
 */
public class SpellApplier {

    /** Multiplicative power bonus while holding the staff. 1.2 → +20%. */
    public static final double STAFF_EFFECT_MULTIPLIER = 1.2;
    /** Multiplicative mana cost while holding the staff. 0.8 → −20% mana. */
    public static final double STAFF_MANA_MULTIPLIER   = 0.8;

    /** Dust spawned at the staff tip on a cast; shared immutable instance. */
    private static final DustParticleOptions STAFF_CAST_DUST =
            new DustParticleOptions(-5434027, 1.1f);

    // ── Staff detection ───────────────────────────────────────────────────────

    /** Whether the player is holding a magic staff in either hand. */
    public static boolean hasMagicStaff(ServerPlayer player) {
        // Compares the item, not the stack, so any stack size or durability counts. An empty hand
        // never matches.
        return player.getMainHandItem().getItem() == ModItems.MAGIC_STAFF
                || player.getOffhandItem().getItem() == ModItems.MAGIC_STAFF;
    }

    // ── Effect multipliers ────────────────────────────────────────────────────

    /**
     * Boosts a spell's power value (damage, heal amount, multiplier, etc.)
     * while the player holds the staff. Returns the value unchanged when no
     * staff is held.
     */
    public static double staffBoost(ServerPlayer player, double value) {
        return hasMagicStaff(player) ? value * STAFF_EFFECT_MULTIPLIER : value;
    }

    /**
     * The mana cost to actually deduct: the normal cost at ×STAFF_MANA_MULTIPLIER
     * while holding the staff (rounded, never below 0).
     */
    public static int staffManaCost(ServerPlayer player, int baseCost) {
        if (!hasMagicStaff(player)) return baseCost;
        // Math.round rounds half up. 13 × 0.8 = 10.4 gives 10 and 7 × 0.8 = 5.6 gives 6. Only the
        // staff path is clamped at 0.
        return Math.max(0, (int) Math.round(baseCost * STAFF_MANA_MULTIPLIER));
    }

    // ── Cast-moment feedback ──────────────────────────────────────────────────

    /**
     * Deals 1 durability to the held magic staff, checking the main hand
     * first and only damaging one staff per call.
     */
    public static void damageStaffIfHeld(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        if (main.getItem() == ModItems.MAGIC_STAFF) {
            // Returning here means only one staff loses durability when both hands hold one. The
            // main hand wins, the same preference swingStaffIfHeld uses.
            main.hurtAndBreak(1, player, player.getEquipmentSlotForItem(main));
            return;
        }
        ItemStack off = player.getOffhandItem();
        if (off.getItem() == ModItems.MAGIC_STAFF) {
            off.hurtAndBreak(1, player, player.getEquipmentSlotForItem(off));
        }
    }

    /**
     * Swings the hand holding the magic staff and spawns a small dust burst
     * in front of the player. Does nothing when no staff is held.
     */
    public static void swingStaffIfHeld(ServerPlayer player) {
        // Prefer the main hand when both hands hold a staff.
        InteractionHand hand;
        if (player.getMainHandItem().getItem() == ModItems.MAGIC_STAFF) {
            hand = InteractionHand.MAIN_HAND;
        } else if (player.getOffhandItem().getItem() == ModItems.MAGIC_STAFF) {
            hand = InteractionHand.OFF_HAND;
        } else {
            return;
        }
        player.swing(hand, true);
        // Particles are only sent from a server level. The pattern also binds serverLevel for the
        // call below.
        if (player.level() instanceof ServerLevel serverLevel) {
            // Chest height, a little in front of the player along the look direction.
            Vec3 anchor = player.position().add(0.0, player.getEyeHeight() * 0.6, 0.0);
            // The look vector has unit length, so the point is 0.9 blocks ahead. With eye height
            // 1.62 the anchor sits about 0.97 above the feet.
            Vec3 castPoint = anchor.add(player.getLookAngle().scale(0.9));
            // 10 particles, spread 0.12 per axis, speed 0.02.
            serverLevel.sendParticles(STAFF_CAST_DUST,
                    castPoint.x, castPoint.y, castPoint.z,
                    10, 0.12, 0.12, 0.12, 0.02);
        }
    }

    // ── Magic tier ────────────────────────────────────────────────────────────

    /** The player's magic tier (0–11) derived from Magic XP. */
    public static int getMagicTier(PlayerData data) {
        // Bands are checked from the top, so the first match wins. For example 500 gives tier 0,
        // 501 gives 1, 1001 gives 2 and 9001 gives 10. Tier 11 needs 10000, only 999 above tier
        // 10. Zero or negative XP gives tier 0.
        int exp = data.magicXp;
        if (exp >= 10000) return 11;
        if (exp >= 9001)  return 10;
        if (exp >= 8001)  return 9;
        if (exp >= 7001)  return 8;
        if (exp >= 6001)  return 7;
        if (exp >= 5001)  return 6;
        if (exp >= 4001)  return 5;
        if (exp >= 3001)  return 4;
        if (exp >= 2001)  return 3;
        if (exp >= 1001)  return 2;
        if (exp >= 501)   return 1;
        return 0;
    }

    /** Tier-scaled damage: +10% per Magic Tier over the base. */
    public static double scaledDamage(PlayerData data, double base) {
        // Tier 3 turns base 10 into 13.0. Tier 11 gives 2.1 times the base.
        return base * (1.0 + getMagicTier(data) * 0.1);
    }

    /**
     * Looks up the player's PlayerData and applies tier scaling
     * ({@link #scaledDamage(PlayerData, double)}) then the staff power
     * multiplier ({@link #staffBoost}).
     */
    public static double scaledDamage(ServerPlayer player, double base) {
        // Both factors multiply, so their order does not change the result. Tier 11 with a staff
        // turns 10 into 10 × 2.1 × 1.2 = 25.2.
        return staffBoost(player, scaledDamage(PlayerDataManager.get(player), base));
    }

    // ── Magic XP ──────────────────────────────────────────────────────────────

    /**
     * @deprecated prefer {@link #awardMagicExp(ServerPlayer, PlayerData, double)},
     * which also applies the stat XP multiplier and grants level XP.
     *
     * <p>Capped at the player's current stat cap
     * (see {@link PlayerData#getStatCap}).</p>
     */
    @Deprecated
    public static void awardMagicExp(PlayerData data, double base) {
        int cap    = data.getStatCap(PlayerData.GiftStat.MAGIC);
        // When XP already exceeds the cap, room stays at 0 instead of going negative, so the cap
        // never takes XP away.
        int room   = Math.max(0, cap - data.magicXp);
        // The cast truncates toward zero: 7 × 0.6 = 4.2 grants 4. The multiplier uses XP before
        // the grant, so one grant can cross a band at the old rate.
        int amount = Math.min(room,
                (int) (base * magicDifficultyMultiplier(data.magicXp)));
        data.magicXp += amount;
    }

    /**
     * Multiplier on magic XP earnings that drops as Magic XP climbs.
     *
     * @param currentMagicXp the pool amount BEFORE this grant
     */
    private static double magicDifficultyMultiplier(int currentMagicXp) {
        // Thresholds run from highest to lowest, and the first match wins. Below 3000 XP earnings
        // are not reduced.
        if      (currentMagicXp >= 15000) return 0.05;
        else if (currentMagicXp >= 10000) return 0.10;
        else if (currentMagicXp >= 8000)  return 0.20;
        else if (currentMagicXp >= 5000)  return 0.40;
        else if (currentMagicXp >= 3000)  return 0.60;
        return 1.0;
    }

    /**
     * Awards magic XP scaled by the player's magic stat XP multiplier and the
     * difficulty multiplier, capped at the stat cap, then grants level XP from
     * the raw amount and checks for a level-up.
     */
    public static void awardMagicExp(ServerPlayer player, PlayerData data, double base) {
        float classMultiplier = ModMobEffects.getStatXpMultiplier(player, "magic");
        int cap    = data.getStatCap(PlayerData.GiftStat.MAGIC);
        int room   = Math.max(0, cap - data.magicXp);
        // For example base 28, class multiplier 1.5 and 3500 XP give 28 × 1.5 × 0.6 = 25.2,
        // truncated to 25.
        int amount = Math.min(room,
                (int) (base * classMultiplier * magicDifficultyMultiplier(data.magicXp)));
        data.magicXp += amount;
        // Only a real grant shows the toast.
        if (amount > 0) {
            LevelEventHandler.sendXpToast(player, "Magic", amount);
        }
        // Level XP uses the raw amount, not the scaled grant.
        LevelEventHandler.addLevelXp(player, data, (int) Math.round(base));
        // Runs after addLevelXp so the check sees the level XP just added.
        LevelEventHandler.checkLevelUp(player.level().getServer(), player, data);
    }

    // ── Damage source helpers ─────────────────────────────────────────────────

    /** Returns a magic DamageSource attributed to the caster. */
    public static DamageSource magicDamage(ServerLevel level, LivingEntity caster) {
        // getOrThrow throws if the damage type is missing from the registry. The caster is both
        // the direct and the causing entity.
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(DamageTypes.MAGIC),
                caster, caster
        );
    }

    /** Returns a fire DamageSource attributed to the caster. */
    public static DamageSource fireDamage(ServerLevel level, LivingEntity caster) {
        return new DamageSource(
                level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(DamageTypes.IN_FIRE),
                caster, caster
        );
    }
}
