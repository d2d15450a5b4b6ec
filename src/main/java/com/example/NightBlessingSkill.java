/*
 * This class applies or clears two transient attribute modifiers, one on attack damage and one on
 * movement speed, each keyed by a fixed id. tick picks a state from whether the skill is equipped
 * and whether it is bright outside. set turns that state into multiplier amounts. set is
 * package-visible and takes the ids as parameters, so it can be called with other ids.
 */
package com.example;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Night Blessing (tier 3): stronger and faster at night, weaker and slower by day.
 * Updated every second by {@link LevelEventHandler}; {@link SunBlessingSkill} is its mirror.
 */
public final class NightBlessingSkill {

    private static final Identifier DAMAGE_ID = Identifier.fromNamespaceAndPath("adventurermod", "night_blessing_damage");
    private static final Identifier SPEED_ID = Identifier.fromNamespaceAndPath("adventurermod", "night_blessing_speed");

    private NightBlessingSkill() {}

    /**
     * When unequipped, both modifiers are cleared. Otherwise, bright outside gives -1 (cursed) and
     * dark gives 1 (blessed).
     */
    static void tick(ServerPlayer player, boolean equipped) {
        set(player, DAMAGE_ID, SPEED_ID, !equipped ? 0 : player.level().isBrightOutside() ? -1 : 1);
    }

    public static void remove(ServerPlayer player) {
        set(player, DAMAGE_ID, SPEED_ID, 0);
    }

    /** state 1 = blessed (+25% damage, +15% speed), -1 = cursed (-20% damage, -10% speed), 0 = neither. */
    static void set(ServerPlayer player, Identifier damageId, Identifier speedId, int state) {
        modify(player.getAttribute(Attributes.ATTACK_DAMAGE), damageId, state > 0 ? 0.25 : state < 0 ? -0.20 : 0);
        modify(player.getAttribute(Attributes.MOVEMENT_SPEED), speedId, state > 0 ? 0.15 : state < 0 ? -0.10 : 0);
    }

    private static void modify(AttributeInstance inst, Identifier id, double amount) {
        // If the entity lacks this attribute, there is nothing to change.
        if (inst == null) return;
        // The old modifier is removed first, so each update replaces the modifier with that id
        // instead of adding a second one. An amount of 0 leaves it removed.
        inst.removeModifier(id);
        if (amount != 0) {
            // ADD_MULTIPLIED_TOTAL scales the final value: 0.25 turns attack damage 4 into 5, and
            // -0.10 turns speed 0.1 into 0.09.
            inst.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
