package com.example;

import com.example.config.AdventurerModConfig;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Helper for applying Strength, Defence, Agility, and Magic stat tiers as
 * Minecraft AttributeModifiers in the AdventurerMod namespace.
 * <p>
 * Per-tier effect magnitudes live on {@link AdventurerModConfig.StatTuning}.
 */
public class StatApplier {

    // Strength modifier IDs — persist in world save
    private static final Identifier STRENGTH_DAMAGE_FLAT = Identifier.fromNamespaceAndPath("adventurermod", "strength_damage_flat");    // flat +X damage per tier
    private static final Identifier STRENGTH_DAMAGE_PCT = Identifier.fromNamespaceAndPath("adventurermod", "strength_damage_pct");     // +X% damage per tier (applied multiplied-total)
    private static final Identifier STRENGTH_MINING = Identifier.fromNamespaceAndPath("adventurermod", "strength_mining");

    // Defence modifier IDs — kb resistance applies in applyDefence.
    private static final Identifier DEFENCE_DAMAGE_REDUCTION_PCT = Identifier.fromNamespaceAndPath("adventurermod", "defence_damage_reduction_pct");
    private static final Identifier DEFENCE_KB_RESISTANCE = Identifier.fromNamespaceAndPath("adventurermod", "defence_kb_resistance");

    // Agility modifier IDs — persist in world save
    private static final Identifier AGILITY_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "agility_speed");
    private static final Identifier AGILITY_ATTACK_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "agility_attack_speed");
    private static final Identifier AGILITY_SWIM_SPEED = Identifier.fromNamespaceAndPath("adventurermod", "agility_swim_speed");
    /**
     * Modifiers are matched only by these ids, so renaming one leaves permanent modifiers already
     * saved under the old id on existing players.
     */
    private static final Identifier AGILITY_SAFE_FALL = Identifier.fromNamespaceAndPath("adventurermod", "agility_safe_fall");

    // Magic: mana values are stored on PlayerData, not as attribute modifiers, so this id is unused.
    @SuppressWarnings("unused")
    private static final Identifier MAGIC_MAX_MANA = Identifier.fromNamespaceAndPath("adventurermod", "magic_max_mana");

    // Advanced Agility modifier ID — applied as a transient modifier
    private static final Identifier AGILITY_STEP_HEIGHT = Identifier.fromNamespaceAndPath("adventurermod", "agility_step_height");

    /** Adds the player's current Gift bonus for {@code stat} to the bought tier. */
    private static int withGifts(ServerPlayer player, int tierIndex, PlayerData.GiftStat stat) {
        // The sum can be positive with no bought tiers, so gifts alone switch the bonuses on.
        return tierIndex + PlayerDataManager.get(player).getGiftTierBonus(stat);
    }

    /** Applies Strength tier bonuses. */
    public static void applyStrength(ServerPlayer player, int tierIndex) {
        tierIndex = withGifts(player, tierIndex, PlayerData.GiftStat.STRENGTH);
        /* Scale every per-tier bonus by the stat's limiter fraction. */
        float limiter = PlayerDataManager.get(player).getLimiterFraction(PlayerData.LimiterStat.STRENGTH);
        // Tuning is read on every call, so config changes take effect on the next re-application.
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;

        AttributeInstance dmg = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            // Removing before adding makes re-application repeatable, since vanilla rejects a
            // second modifier under an id that is already present.
            dmg.removeModifier(STRENGTH_DAMAGE_FLAT);
            dmg.removeModifier(STRENGTH_DAMAGE_PCT);
            // Skip zero-value applications.
            if (tierIndex > 0) {
                dmg.addPermanentModifier(new AttributeModifier(STRENGTH_DAMAGE_FLAT,
                        tierIndex * t.strengthDamageFlatPerTier * limiter, AttributeModifier.Operation.ADD_VALUE));
                // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount). Tier 3 at 0.05 per
                // tier with limiter 1 gives ×1.15, applied after the flat bonus.
                dmg.addPermanentModifier(new AttributeModifier(STRENGTH_DAMAGE_PCT,
                        tierIndex * t.strengthDamagePctPerTier * limiter, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        AttributeInstance mining = player.getAttribute(Attributes.MINING_EFFICIENCY);
        if (mining != null) {
            mining.removeModifier(STRENGTH_MINING);
            if (tierIndex > 0) {
                mining.addPermanentModifier(new AttributeModifier(STRENGTH_MINING,
                        tierIndex * t.strengthMiningPerTier * limiter, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /** Applies Defence tier bonuses that work via vanilla attributes (kb resistance).
     *  Damage reduction, mitigation and magic resistance are exposed through the
     *  getters below instead. */
    public static void applyDefence(ServerPlayer player, int tierIndex) {
        // Gifts are added here, but the getters below use tierIndex exactly as passed in.
        tierIndex = withGifts(player, tierIndex, PlayerData.GiftStat.DEFENCE);
        /* Scale the knockback-resistance bonus by the stat's limiter fraction. */
        float limiter = PlayerDataManager.get(player).getLimiterFraction(PlayerData.LimiterStat.DEFENCE);

        AttributeInstance kb = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) {
            kb.removeModifier(DEFENCE_KB_RESISTANCE);
            if (tierIndex > 0) {
                kb.addPermanentModifier(new AttributeModifier(DEFENCE_KB_RESISTANCE,
                        tierIndex * AdventurerModConfig.INSTANCE.statTuning.defenceKbResistancePerTier * limiter, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /** Flat-reduction fraction for a Defence tier and limiter fraction. */
    public static float getDefenceReduction(int tierIndex, float limiterFraction) {
        // Tier 4 at 0.05 per tier with limiter 0.5 gives 0.1.
        return tierIndex * AdventurerModConfig.INSTANCE.statTuning.defenceDamageReductionPerTier * limiterFraction;
    }

    /** Physical-damage multiplier for a Defence tier and limiter fraction
     *  ({@code 1 - n × p × f}). Not clamped. */
    public static float getMitigationMultiplier(int tierIndex, float limiterFraction) {
        // Tier 4 at 0.05 per tier with limiter 1 gives 0.8, i.e. 20% less damage.
        return 1f - tierIndex * AdventurerModConfig.INSTANCE.statTuning.defenceMitigationPerTier * limiterFraction;
    }

    /** Magic resistance for a Defence tier and limiter fraction ({@code n × m × f}). */
    public static float getMagicResistance(int tierIndex, float limiterFraction) {
        return tierIndex * AdventurerModConfig.INSTANCE.statTuning.defenceMagicResistPerTier * limiterFraction;
    }

    /** Applies Agility tier bonuses. */
    public static void applyAgility(ServerPlayer player, int tierIndex) {
        tierIndex = withGifts(player, tierIndex, PlayerData.GiftStat.AGILITY);
        /* Scale every per-tier bonus by the stat's limiter fraction. */
        float limiter = PlayerDataManager.get(player).getLimiterFraction(PlayerData.LimiterStat.AGILITY);
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;

        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(AGILITY_SPEED);
            if (tierIndex > 0) {
                // Movement and attack speed scale multiplicatively, while swim efficiency and safe
                // fall add flat amounts.
                speed.addPermanentModifier(new AttributeModifier(AGILITY_SPEED,
                        tierIndex * t.agilitySpeedPerTier * limiter, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        AttributeInstance atkSpeed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (atkSpeed != null) {
            atkSpeed.removeModifier(AGILITY_ATTACK_SPEED);
            if (tierIndex > 0) {
                atkSpeed.addPermanentModifier(new AttributeModifier(AGILITY_ATTACK_SPEED,
                        tierIndex * t.agilityAttackSpeedPerTier * limiter, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        AttributeInstance swim = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (swim != null) {
            swim.removeModifier(AGILITY_SWIM_SPEED);
            if (tierIndex > 0) {
                swim.addPermanentModifier(new AttributeModifier(AGILITY_SWIM_SPEED,
                        tierIndex * t.agilitySwimSpeedPerTier * limiter, AttributeModifier.Operation.ADD_VALUE));
            }
        }

        AttributeInstance safeFall = player.getAttribute(Attributes.SAFE_FALL_DISTANCE);
        if (safeFall != null) {
            safeFall.removeModifier(AGILITY_SAFE_FALL);
            if (tierIndex > 0) {
                safeFall.addPermanentModifier(new AttributeModifier(AGILITY_SAFE_FALL,
                        tierIndex * t.agilitySafeFallPerTier * limiter, AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    /**
     * Per-tick step-height override. The bonus is applied only while the player is
     * sprinting and the limiter-scaled Agility tier reaches at least 1; otherwise the
     * modifier is removed.
     */
    public static void tickStepHeight(ServerPlayer player, int tierIndex) {
        tierIndex = withGifts(player, tierIndex, PlayerData.GiftStat.AGILITY);
        float limiter = PlayerDataManager.get(player).getLimiterFraction(PlayerData.LimiterStat.AGILITY);
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight == null) return;

        // Removed every tick so the bonus ends as soon as sprinting stops; transient modifiers are
        // not saved with the player.
        stepHeight.removeModifier(AGILITY_STEP_HEIGHT);
        // Compares the scaled tier: tier 1 at limiter 0.5 gives 0.5 and gets nothing, while tier 2
        // at 0.5 reaches 1.0. The bonus itself is a fixed amount and is not scaled.
        if (tierIndex * limiter < 1f) return;
        // Sprinting is checked after the removal, so a player who is not sprinting always ends the
        // tick without the bonus.
        if (!player.isSprinting()) return;

        stepHeight.addTransientModifier(new AttributeModifier(AGILITY_STEP_HEIGHT,
                AdventurerModConfig.INSTANCE.statTuning.agilityStepHeightBonus,
                AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Recomputes max mana and the regen interval from the Magic tier (plus gifts).
     * <p>
     * On top of the base cap, three multiplicative scalars stack:
     * <ul>
     *   <li>{@link PlayerData#manaControlBonusApplied}: {@code manaControlMultiplier}.</li>
     *   <li>{@link PlayerData#AdvancedManaControlBonusApplied}: {@code advancedManaControlMultiplier}.</li>
     *   <li>{@link PlayerData#level} × {@link #LEVEL_MANA_BONUS_PER_LEVEL}: each level adds
     *       a further +2.5%.</li>
     * </ul>
     * If current mana exceeds the recomputed cap, clamps it down.
     */
    public static void applyMagic(ServerPlayer player, int tierIndex) {
        AdventurerModConfig.StatTuning t = AdventurerModConfig.INSTANCE.statTuning;
        PlayerData data = PlayerDataManager.get(player);
        // Gift tiers count toward both the mana cap and the regen interval below.
        tierIndex += data.getGiftTierBonus(PlayerData.GiftStat.MAGIC);
        int base = t.magicBaseMana + tierIndex * t.magicManaPerTier;
        float mult = 1f;
        if (data.manaControlBonusApplied) mult *= t.manaControlMultiplier;
        if (data.AdvancedManaControlBonusApplied) mult *= t.advancedManaControlMultiplier;
        // Level 10 gives 1 + 10 × 0.025 = 1.25, so with base 100 and no control bonuses max mana
        // becomes 125.
        mult *= (1f + data.level * LEVEL_MANA_BONUS_PER_LEVEL);
        // Rounds to nearest: 100 × 1.125 = 112.5 becomes 113.
        int maxMana = Math.round(base * mult);
        // Clamped before the new cap is stored, so current mana never exceeds it after a tier or
        // level drop.
        if (data.mana > maxMana) data.mana = maxMana;
        data.maxMana = maxMana;
        /* Regen interval shrinks as Magic tiers come in (higher tier → faster refill). */
        data.manaRegenInterval = t.magicBaseManaRegenInterval - tierIndex * t.magicManaRegenReductionPerTier;
        // Rebuilt without the armour bonuses: their handlers add them anew.
        data.appliedCrystariteManaBonusAmount = 0;
        data.appliedCrystariteManaRegenBonus = 0;
        data.appliedBroochManaBonusAmount = 0;
        data.appliedBroochManaRegenBonus = 0;
    }

    /** Per-level mana bonus fraction (0.025 = +2.5% per level). Compounds on top of the
     *  multiplicative mana-control bonuses. */
    public static final float LEVEL_MANA_BONUS_PER_LEVEL = 0.025f;
}
