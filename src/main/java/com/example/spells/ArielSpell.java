/*
 * Ariel is a toggle spell: turning it on adds three attribute modifiers and plays a burst of
 * effects. Each toggle tick cancels fall distance, re-adds the modifiers, grants experience and
 * trails particles. Turning it off removes the same modifiers by the same ids. Modifier ids are
 * built from id() plus a fixed suffix, so a subclass that overrides id() gets its own ids. The
 * dust particle comes from windDust(), which a subclass can override to recolor every effect.
 */
package com.example.spells;

import com.example.PlayerData;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Toggle spell "Ariel": +20 % movement speed, +2 and +20 % attack damage and
 * no fall damage while active. Costs 15 mana every 100 ticks.
 */
public class ArielSpell implements Spell {

    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(0xFFE8F6FF, 1.0f);

    @Override public String id()            { return "ariel"; }
    @Override public int    manaCost()      { return 20; }
    @Override public int    cooldownTicks() { return 200; }
    @Override public double expReward()     { return 8.0; }
    @Override public boolean isToggle()     { return true; }
    @Override public int toggleManaCostPerInterval() { return 15; }
    @Override public int toggleTickInterval()        { return 100; }

    /**
     * Used by both the toggle-on burst and the per-tick trail, so one override recolors both.
     */
    protected ParticleOptions windDust() { return WHITE_DUST; }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        applyModifiers(player);
        ServerLevel level = player.level();
        level.sendParticles(windDust(), player.getX(), player.getY() + 1.0, player.getZ(), 200, 1.0, 1.0, 1.0, 0.5);
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.2, player.getZ(), 40, 0.8, 0.1, 0.8, 0.1);
        level.playSound(null, player.blockPosition(), SoundEvents.HORSE_BREATHE, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        removeModifiers(player);
        // Modifiers are removed before this check, so they are cleared even when the toggle ends
        // on death; only the particles need a living player.
        if (!player.isAlive()) return;
        player.level().sendParticles(ParticleTypes.CLOUD,
                player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.5, 0.8, 0.5, 0.05);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        // No fall damage while the wind carries you.
        player.fallDistance = 0;
        // Reapply each second (a respawn or relog clears transient modifiers).
        if (player.tickCount % 20 == 0) applyModifiers(player);
        // Grants 2 magic exp on ticks that are multiples of 100, which is once every 5 s when the
        // toggle is ticked every server tick.
        if (player.tickCount % 100 == 0) SpellApplier.awardMagicExp(player, data, 2);
        if (player.tickCount % 4 == 0) {
            player.level().sendParticles(windDust(),
                    player.getX(), player.getY() + 0.3, player.getZ(), 4, 0.4, 0.3, 0.4, 0.0);
        }
        // Always returns true, so the spell never ends itself and runs until it is toggled off.
        return true;
    }

    /**
     * With no other modifiers, a player's base attack damage of 1 becomes (1 + 2) × 1.2 = 3.6,
     * because added values apply before total multipliers; speed is multiplied by 1.2.
     */
    private void applyModifiers(ServerPlayer player) {
        LevelBoostSpell.addModifier(player, Attributes.MOVEMENT_SPEED, LevelBoostSpell.modId(id() + "_speed"),
                0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        LevelBoostSpell.addModifier(player, Attributes.ATTACK_DAMAGE, LevelBoostSpell.modId(id() + "_atk_dmg"),
                2.0, AttributeModifier.Operation.ADD_VALUE);
        LevelBoostSpell.addModifier(player, Attributes.ATTACK_DAMAGE, LevelBoostSpell.modId(id() + "_atk_pct"),
                0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * The ids must match those in applyModifiers exactly, or the boosts stay on the player after
     * toggling off.
     */
    private void removeModifiers(ServerPlayer player) {
        LevelBoostSpell.removeModifier(player, Attributes.MOVEMENT_SPEED, LevelBoostSpell.modId(id() + "_speed"));
        LevelBoostSpell.removeModifier(player, Attributes.ATTACK_DAMAGE, LevelBoostSpell.modId(id() + "_atk_dmg"));
        LevelBoostSpell.removeModifier(player, Attributes.ATTACK_DAMAGE, LevelBoostSpell.modId(id() + "_atk_pct"));
    }
}
