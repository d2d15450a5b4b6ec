package com.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Attribute side of the passive skills of tiers 1, 3 and 5 (texts in {@link Skill}). Bonuses without a
 * condition are applied by {@link #apply}; conditional ones (empty hand, sword, water, low health,
 * sprinting, Full Speed) follow the player's state in {@link #tick}. The rest of each skill acts on
 * events in {@link LevelEventHandler}; Night/Sun Blessing live in their own classes.
 */
public final class SkillApplier {

    private SkillApplier() {}

    private static final AttributeModifier.Operation ADD = AttributeModifier.Operation.ADD_VALUE;
    private static final AttributeModifier.Operation BASE = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
    private static final AttributeModifier.Operation TOTAL = AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;

    /** One attribute bonus of a skill; {@code when == null} means always on. */
    private record Bonus(Skill skill, Holder<Attribute> attribute, double amount,
                         AttributeModifier.Operation op, Predicate<ServerPlayer> when, Identifier id) {}

    /**
     * Filled only by the static block below and read-only afterwards.
     */
    private static final List<Bonus> BONUSES = new ArrayList<>();

    // Full Speed: continuous sprint ticks, last sprinting tick, players with the boost on.
    private static final Map<UUID, Integer> sprintTicks = new HashMap<>();
    private static final Map<UUID, Integer> lastSprintTick = new HashMap<>();
    private static final Set<UUID> fullSpeed = new HashSet<>();

    static {
        add(Skill.SWIFT_FEET, Attributes.MOVEMENT_SPEED, 0.20, BASE, null);
        add(Skill.SWIFT_STRIKER, Attributes.ATTACK_SPEED, 0.15, BASE, null);
        add(Skill.WIND_BLESS, Attributes.MOVEMENT_SPEED, 0.15, BASE, null);
        add(Skill.WIND_BLESS, Attributes.SAFE_FALL_DISTANCE, 20.0, ADD, null);
        add(Skill.HEAVY_WEAPON, Attributes.ATTACK_DAMAGE, 2.0, ADD, null);
        add(Skill.HEAVY_WEAPON, Attributes.ATTACK_DAMAGE, 0.20, TOTAL, null);
        add(Skill.HEAVY_WEAPON, Attributes.ATTACK_SPEED, -0.20, TOTAL, null);
        add(Skill.FLEET_FOOTED_STRIKES, Attributes.MOVEMENT_SPEED, 0.05, BASE, null);
        add(Skill.FLEET_FOOTED_STRIKES, Attributes.ATTACK_SPEED, 0.10, BASE, null);
        add(Skill.BACKSTABBING, Attributes.MOVEMENT_SPEED, 0.10, BASE, null);
        add(Skill.ENHANCED_CONSTITUTION, Attributes.MAX_HEALTH, 8.0, ADD, null);
        add(Skill.PROTECTOR, Attributes.MOVEMENT_SPEED, -0.15, TOTAL, null);
        add(Skill.PROTECTOR, Attributes.ARMOR, 4.0, ADD, null);

        add(Skill.MARTIAL_ARTIST, Attributes.ATTACK_SPEED, 0.20, BASE, p -> p.getMainHandItem().isEmpty());
        add(Skill.SWORD_MASTERY, Attributes.ATTACK_SPEED, 0.10, BASE,
                p -> WeaponMasteryType.fromMeleeItem(p.getMainHandItem()) == WeaponMasteryType.SWORD);
        add(Skill.AQUATIC_MIGHT, Attributes.WATER_MOVEMENT_EFFICIENCY, 0.5, ADD, Entity::isInWater);
        add(Skill.WATER_EXPERTISE, Attributes.WATER_MOVEMENT_EFFICIENCY, 0.5, ADD, Entity::isInWaterOrRain);
        add(Skill.WATER_EXPERTISE, Attributes.MOVEMENT_SPEED, 0.20, BASE, Entity::isInWaterOrRain);
        add(Skill.LAST_STAND_MIGHT, Attributes.MOVEMENT_SPEED, 0.20, BASE, p -> p.getHealth() < 8.0f);
        add(Skill.SPRINTMASTER, Attributes.MOVEMENT_SPEED, 0.30, BASE, Entity::isSprinting);
        add(Skill.FULL_SPEED, Attributes.MOVEMENT_SPEED, 0.50, BASE, p -> fullSpeed.contains(p.getUUID()));
    }

    private static void add(Skill skill, Holder<Attribute> attribute, double amount,
                            AttributeModifier.Operation op, Predicate<ServerPlayer> when) {
        int n = 0;
        for (Bonus b : BONUSES) if (b.skill == skill) n++;
        // The id is the skill name plus the bonus's index among that skill's entries, e.g.
        // skill_heavy_weapon_0, _1 and _2. Reordering the add calls renames modifiers already
        // saved on players.
        Identifier id = Identifier.fromNamespaceAndPath("adventurermod", "skill_" + skill.name().toLowerCase(Locale.ROOT) + "_" + n);
        BONUSES.add(new Bonus(skill, attribute, amount, op, when, id));
    }

    /** True if the skill sits in its tier's (only) slot. */
    static boolean has(PlayerData data, Skill skill) {
        // Only slot 0 of the skill's tier is checked.
        return data.getSkillForSlot(skill.grimTier, 0) == skill;
    }

    /** Re-applies the equipped passive skills: attribute bonuses and the Mana Control flags (max mana). */
    public static void apply(ServerPlayer player, PlayerData data) {
        for (Bonus b : BONUSES) {
            AttributeInstance inst = player.getAttribute(b.attribute);
            if (inst == null) continue;
            // Removing first avoids adding a duplicate id and strips the bonuses of unequipped
            // skills. Conditional bonuses are removed here too and return on the next 5-tick pass
            // in tick.
            inst.removeModifier(b.id);
            if (b.when == null && has(data, b.skill)) {
                // Permanent modifiers are saved with the player. The transient ones in tick are
                // not, and are rebuilt from their conditions.
                inst.addPermanentModifier(new AttributeModifier(b.id, b.amount, b.op));
            }
        }
        // Clamps health once a MAX_HEALTH bonus is gone, e.g. 28 health with a maximum back at 20
        // becomes 20.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
        data.manaControlBonusApplied = has(data, Skill.MANA_CONTROL);
        data.AdvancedManaControlBonusApplied = has(data, Skill.ADVANCED_MANA_CONTROL);
        StatApplier.applyMagic(player, LevelEventHandler.getStatTierIndex(data.magicXp));
    }

    /** Takes every skill attribute bonus off the player. */
    public static void removeAll(ServerPlayer player) {
        for (Bonus b : BONUSES) {
            AttributeInstance inst = player.getAttribute(b.attribute);
            if (inst != null) inst.removeModifier(b.id);
        }
        NightBlessingSkill.remove(player);
        SunBlessingSkill.remove(player);
        fullSpeed.remove(player.getUUID());
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    /** Every tick: Full Speed state; every 5 ticks the conditional bonuses follow their condition. */
    static void tick(ServerPlayer player, PlayerData data) {
        UUID id = player.getUUID();
        // Sprint ticks accumulate, and at 60 (3 seconds) Full Speed turns on. Breaks of 20 ticks
        // or less keep both the count and the boost.
        if (has(data, Skill.FULL_SPEED) && player.isSprinting()) {
            lastSprintTick.put(id, player.tickCount);
            if (sprintTicks.merge(id, 1, Integer::sum) >= 60) fullSpeed.add(id);
        } else if (player.tickCount - lastSprintTick.getOrDefault(id, -100) > 20) {
            sprintTicks.remove(id);
            fullSpeed.remove(id);
        }
        // Conditional bonuses follow their condition at most 4 ticks late. The Full Speed bonus
        // reads the set just updated above.
        if (player.tickCount % 5 != 0) return;
        for (Bonus b : BONUSES) {
            if (b.when == null) continue;
            AttributeInstance inst = player.getAttribute(b.attribute);
            if (inst == null) continue;
            boolean on = has(data, b.skill) && b.when.test(player);
            if (on && !inst.hasModifier(b.id)) {
                inst.addTransientModifier(new AttributeModifier(b.id, b.amount, b.op));
            } else if (!on && inst.hasModifier(b.id)) {
                inst.removeModifier(b.id);
            }
        }
    }

    /** Drops the per-player state of players who left. */
    static void forget(Set<UUID> online) {
        // Must get the full online set. Otherwise these maps keep entries for every player who
        // ever sprinted.
        sprintTicks.keySet().retainAll(online);
        lastSprintTick.keySet().retainAll(online);
        fullSpeed.retainAll(online);
    }
}
