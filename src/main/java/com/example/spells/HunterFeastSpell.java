/*
 * Finds nearby entities, drops the caster's pets and keeps the nearest six. It then applies timed
 * attribute modifiers: a penalty on each victim, and one gain on the caster sized by how many were
 * drained. A beam is drawn from each victim to the caster, and an aura pulses on the caster for
 * the 30 s buff.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Hunter Feast: drains up to 6 nearby entities. Each drained one gives the
 * caster +5 % attack damage, speed and armor for 30 s; the drained ones lose
 * 20 % of all three for 30 s.
 */
public class HunterFeastSpell implements Spell {

    private static final double RADIUS = 8.0;
    private static final int MAX_DRAINED = 6;
    private static final int DURATION_TICKS = 20 * 30;
    private static final double GAIN_PER_DRAINED = 0.05;
    private static final double DRAIN_PENALTY = -0.20;
    private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(0xFF8B0000, 1.2f);

    private static final List<Holder<Attribute>> STATS =
            List.of(Attributes.ATTACK_DAMAGE, Attributes.MOVEMENT_SPEED, Attributes.ARMOR);
    /**
     * STATS and STAT_NAMES pair by index, so adding a stat needs an entry in both, at the same
     * position.
     */
    private static final String[] STAT_NAMES = { "damage", "speed", "armor" };

    @Override public String id()            { return "hunter_feast"; }
    @Override public int    manaCost()      { return 60; }
    @Override public int    cooldownTicks() { return 900; }
    @Override public double expReward()     { return 25.0; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        // Copied into an ArrayList so it can be filtered and sorted in place.
        List<LivingEntity> prey = new ArrayList<>(SpellRaycast.entitiesInRadius(level, player.position(), RADIUS, player));
        // Pets are removed before the cap is applied, so they never take one of the six slots.
        prey.removeIf(e -> PetFilter.isOwnedByCaster(e, player));
        prey.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        // The list is sorted nearest first, so the subList keeps the six closest entities.
        if (prey.size() > MAX_DRAINED) prey = prey.subList(0, MAX_DRAINED);
        if (prey.isEmpty()) {
            player.sendSystemMessage(Component.literal("§4Nothing to feast on nearby."), true);
            return;
        }

        for (LivingEntity victim : prey) {
            for (int i = 0; i < STATS.size(); i++) {
                // ADD_MULTIPLIED_TOTAL with -0.2 leaves each stat at 0.8 of its total for 600
                // ticks. Every victim gets the same id, which works because each modifier sits on
                // a separate entity.
                LevelBoostSpell.timedModifier(victim, STATS.get(i), LevelBoostSpell.modId("hunter_feast_drained_" + STAT_NAMES[i]),
                        DRAIN_PENALTY, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, DURATION_TICKS);
            }
            SpellRaycast.spawnParticlesAlongLine(level, victim.position().add(0, victim.getBbHeight() / 2.0, 0),
                    player.position().add(0, 1.0, 0), BLOOD_DUST, 0.5, 2, 0.05);
        }
        // Four victims give 0.05 × 4 = 0.2 before the staff boost, which is +20 % on each stat;
        // six victims give at most 0.3.
        double gain = SpellApplier.staffBoost(player, GAIN_PER_DRAINED * prey.size());
        for (int i = 0; i < STATS.size(); i++) {
            LevelBoostSpell.timedModifier(player, STATS.get(i), LevelBoostSpell.modId("hunter_feast_" + STAT_NAMES[i]),
                    gain, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, DURATION_TICKS);
        }
        // 600 ticks at one pulse every 20 ticks gives 30 aura pulses.
        BuffAuraScheduler.schedule(player, level, DURATION_TICKS, 20, BLOOD_DUST, 10, 0.5, 0.1, 0.5);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 0.5f);
    }
}
