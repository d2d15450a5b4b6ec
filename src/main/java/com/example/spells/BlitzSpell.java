/*
 * Blitz tracks each caster's run in the static ACTIVE map. Toggling on stores {0, duration}, adds
 * the speed modifier and invisibility, and sends empty armor slots to other players. Every toggle
 * tick damages everything in range and advances the counter. Toggling off clears the entry and
 * restores speed, the effect and the armor view. The run ends when onToggleTick returns false once
 * the counter reaches the duration.
 */
package com.example.spells;

import com.example.PlayerData;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Blitz: for 4 s (+0.5 s per magic tier) the caster gets +120 % speed, turns
 * invisible with armor hidden from other players, and hits everything within
 * 3 blocks every tick, ignoring i-frames. Timed toggle: it ends by itself and
 * its cooldown starts when it ends.
 */
public class BlitzSpell implements Spell {

    private static final int BASE_DURATION_TICKS = 80;
    private static final int DURATION_PER_TIER_TICKS = 10;
    private static final double HIT_RADIUS = 3.0;
    private static final double BASE_DAMAGE = 0.5;
    private static final double DAMAGE_PER_TIER = 0.05;
    private static final EquipmentSlot[] ARMOR_SLOTS =
            { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /** Caster → {elapsed ticks, duration ticks}. */
    private static final Map<UUID, int[]> ACTIVE = new HashMap<>();

    @Override public String id()            { return "blitz"; }
    @Override public int    manaCost()      { return 80; }
    @Override public int    cooldownTicks() { return 900; }
    @Override public double expReward()     { return 30.0; }
    @Override public boolean isToggle()     { return true; }
    @Override public boolean cooldownStartsOnActivation() { return false; }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        // Tier 4 gives 80 + 4 × 10 = 120 ticks.
        int duration = BASE_DURATION_TICKS + SpellApplier.getMagicTier(data) * DURATION_PER_TIER_TICKS;
        // A new cast replaces any earlier entry for the same caster, which restarts the count.
        ACTIVE.put(player.getUUID(), new int[] { 0, duration });
        LevelBoostSpell.addModifier(player, Attributes.MOVEMENT_SPEED, LevelBoostSpell.modId("blitz_speed"),
                1.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Lasts as long as the run; the two false flags make the effect non-ambient and hide its
        // particles.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, duration, 0, false, false));
        // Invisibility alone still shows worn armor, so the armor slots are sent as empty to other
        // clients.
        showArmor(player, false);
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.CRIT, player.getX(), player.getY() + 1.0, player.getZ(), 60, 0.5, 0.8, 0.5, 0.6);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0f, 1.6f);
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        int[] state = ACTIVE.get(player.getUUID());
        // With no entry the tick returns false and the toggle ends.
        if (state == null) return false;
        ServerLevel level = player.level();
        // Recomputed every call: tier 4 gives 0.5 + 4 × 0.05 = 0.7 per hit before the staff boost.
        float damage = (float) SpellApplier.staffBoost(player,
                BASE_DAMAGE + SpellApplier.getMagicTier(data) * DAMAGE_PER_TIER);
        for (LivingEntity target : SpellRaycast.entitiesInRadius(level, player.position(), HIT_RADIUS, player)) {
            if (PetFilter.isOwnedByCaster(target, player)) continue;
            // Cleared before every hit; otherwise the i-frames from the previous tick would absorb
            // almost every hit.
            target.invulnerableTime = 0;
            target.hurtServer(level, SpellApplier.magicDamage(level, player), damage);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + target.getBbHeight() / 2.0,
                    target.getZ(), 1, 0.3, 0.3, 0.3, 0.0);
        }
        // Pre-increment: with a duration of 80, calls 1 to 79 return true and the 80th returns
        // false, giving exactly 80 damaging calls.
        return ++state[0] < state[1];
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        ACTIVE.remove(player.getUUID());
        LevelBoostSpell.removeModifier(player, Attributes.MOVEMENT_SPEED, LevelBoostSpell.modId("blitz_speed"));
        player.removeEffect(MobEffects.INVISIBILITY);
        showArmor(player, true);
    }

    /** Sends the caster's armor (or empty slots) to every other player in the level. */
    private static void showArmor(ServerPlayer player, boolean visible) {
        // Only a packet is built and the server-side equipment is untouched, so only the other
        // clients' view changes.
        List<Pair<EquipmentSlot, ItemStack>> slots = new ArrayList<>();
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // When restoring, copies are sent so the packet does not hold the live stacks.
            slots.add(Pair.of(slot, visible ? player.getItemBySlot(slot).copy() : ItemStack.EMPTY));
        }
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(player.getId(), slots);
        for (ServerPlayer other : player.level().players()) {
            // The caster is skipped and keeps seeing their own armor.
            if (other != player) other.connection.send(packet);
        }
    }
}
