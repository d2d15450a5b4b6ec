/*
 * Turns a player's level into combat bonuses. applyBonuses writes three additive attribute
 * modifiers onto a server player, while the three getters only return numbers that callers must
 * apply themselves. Every value is read from AdventurerModConfig.INSTANCE.levelBonuses at call
 * time, so a config change takes effect on the next call. Each modifier is removed by its fixed
 * identifier before it is re-added, so applyBonuses can be called whenever the level changes
 * without the bonuses stacking.
 */
package com.example;

import com.example.config.AdventurerModConfig;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class LevelBonusApplier {
    /**
     * These identifiers are how the next applyBonuses call finds and removes the previous
     * modifier; renaming one would leave the old modifier on existing players.
     */
    private static final Identifier LEVEL_ATK_DMG = id("level_attack_damage");
    private static final Identifier LEVEL_SPEED = id("level_speed");
    private static final Identifier LEVEL_TOUGHNESS = id("level_armor_toughness");

    private static Identifier id(String name) {
        return Identifier.fromNamespaceAndPath("adventurermod", name);
    }

    /** Applies level bonuses: attack damage, movement speed, armor toughness. All values configurable. */
    public static void applyBonuses(ServerPlayer player, int level) {
        var tuning = AdventurerModConfig.INSTANCE.levelBonuses;

        // getAttribute returns null when the entity has no such attribute, and that bonus is then
        // skipped.
        AttributeInstance attackAttr = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackAttr != null) {
            // Removing before adding means calling twice at level 5 leaves one modifier worth 5 ×
            // attackDamagePerLevel, not two; at level 0 or below the modifier is only removed.
            attackAttr.removeModifier(LEVEL_ATK_DMG);
            if (level > 0) {
                attackAttr.addPermanentModifier(new AttributeModifier(
                        LEVEL_ATK_DMG, level * tuning.attackDamagePerLevel, AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }

        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.removeModifier(LEVEL_SPEED);
            if (level > 0) {
                // The bonus is speedBase × level × speedBonusPerLevel; with speedBase 0.1, a
                // per-level value of 0.02 and level 5, that is 0.1 × 0.1 = 0.01 added to movement
                // speed.
                double bonus = tuning.speedBase * (level * tuning.speedBonusPerLevel);
                speedAttr.addPermanentModifier(new AttributeModifier(
                        LEVEL_SPEED, bonus, AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }

        AttributeInstance toughnessAttr = player.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (toughnessAttr != null) {
            toughnessAttr.removeModifier(LEVEL_TOUGHNESS);
            // The threshold only gates the bonus, which still scales from the full level: with a
            // minimum of 10 and 0.5 per level, reaching level 10 adds 5.0 at once, not 0.5.
            if (level >= tuning.armorToughnessMinLevel) {
                toughnessAttr.addPermanentModifier(new AttributeModifier(
                        LEVEL_TOUGHNESS, level * tuning.armorToughnessPerLevel, AttributeModifier.Operation.ADD_VALUE
                ));
            }
        }
    }

    /** Returns the damage reduction for incoming damage. */
    public static float getDamageReduction(int level) {
        // Linear in level with no clamp, so a large level or per-level value can return more than
        // 1.
        return level * AdventurerModConfig.INSTANCE.levelBonuses.damageReductionPerLevel;
    }

    /** Returns the outgoing damage bonus for the given level. */
    public static float getDamageBonus(int level) {
        var t = AdventurerModConfig.INSTANCE.levelBonuses;
        // Base plus a linear term, so level 0 still returns damageBonusBase.
        return t.damageBonusBase + level * t.damageBonusPerLevel;
    }

    /** Returns the regeneration bonus for the given level. */
    public static float getRegenBonus(int level) {
        var t = AdventurerModConfig.INSTANCE.levelBonuses;
        // Same shape as the damage bonus: level 0 yields regenBonusBase alone.
        return t.regenBonusBase + level * t.regenBonusPerLevel;
    }
}
