/*
 * Per-caster link state lives in the static LINKS map, keyed by caster UUID. Each entry holds the
 * target's UUID, the heal amount fixed at cast time and a call counter. onToggleOn fills the
 * entry, and onToggleOff removes it. onToggleTick resolves the target by UUID each call, checks
 * the break rules, heals and draws the beam; a false return ends the toggle.
 */
package com.example.spells;

import com.example.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Toggle spell "Heal Link": links to the looked-at entity and heals it every
 * second for 20 s (1 HP + 0.25 per magic tier). Costs mana over time; cast
 * again to cancel. If the target dies or gets 100+ blocks away the link
 * breaks and the caster takes 8 true damage.
 */
public class HealLinkSpell implements Spell {

    private static final double LINK_RANGE = 30.0;
    private static final double BREAK_DISTANCE = 100.0;
    private static final int DURATION_TICKS = 20 * 20;
    private static final float BREAK_DAMAGE = 8.0f;
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(0xFF33FF66, 0.8f);

    /** Caster → link state. */
    private static final Map<UUID, Link> LINKS = new HashMap<>();

    private static final class Link {
        final UUID target;
        final float healPerSecond;
        /**
         * Counts onToggleTick calls; the counter drives the heal, the beam and the 400-call limit.
         */
        int ticks = 0;

        Link(UUID target, float healPerSecond) {
            this.target = target;
            this.healPerSecond = healPerSecond;
        }
    }

    @Override public String id()            { return "heal_link"; }
    @Override public int    manaCost()      { return 20; }
    @Override public int    cooldownTicks() { return 400; }
    @Override public double expReward()     { return 12.0; }
    @Override public boolean isToggle()     { return true; }
    @Override public int toggleManaCostPerInterval() { return 4; }
    @Override public int toggleTickInterval()        { return 20; }

    @Override
    public void onToggleOn(ServerPlayer player, PlayerData data) {
        LivingEntity target = SpellRaycast.entityRaycast(player, LINK_RANGE);
        if (target == null) {
            // No link: the first toggle tick ends the toggle.
            player.sendSystemMessage(Component.literal("§aNo one to link to."), true);
            // No entry is stored, which is why the first toggle tick returns false.
            return;
        }
        // Fixed for the link's whole life: tier 4 gives 1 + 4 × 0.25 = 2.0 HP per heal before the
        // staff boost.
        float heal = (float) SpellApplier.staffBoost(player, 1.0 + SpellApplier.getMagicTier(data) * 0.25);
        // Replaces any earlier link held by the same caster.
        LINKS.put(player.getUUID(), new Link(target.getUUID(), heal));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.6f);
        player.sendSystemMessage(Component.literal("§aHeal Link established with §f"
                + target.getName().getString() + "§a."), true);
    }

    @Override
    public void onToggleOff(ServerPlayer player, PlayerData data) {
        // The sound plays only when a link existed, so a failed link or a dead caster ends
        // silently.
        if (LINKS.remove(player.getUUID()) != null && player.isAlive()) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.0f, 1.6f);
        }
    }

    @Override
    public boolean onToggleTick(ServerPlayer player, PlayerData data) {
        Link link = LINKS.get(player.getUUID());
        if (link == null) return false;
        ServerLevel level = player.level();
        // The lookup runs only in the caster's level, so a target in another dimension resolves to
        // null and counts as a break.
        Entity e = level.getEntity(link.target);
        // The break triggers at 100 blocks or more, measured as the straight-line distance between
        // the two entities.
        if (!(e instanceof LivingEntity target) || !target.isAlive() || target.distanceTo(player) >= BREAK_DISTANCE) {
            player.sendSystemMessage(Component.literal("§cHeal Link broken!"), true);
            // The break damage uses the plain magic source with no attacker and hits the caster.
            player.hurtServer(level, level.damageSources().magic(), BREAK_DAMAGE);
            return false;
        }
        link.ticks++;
        // Heals on every 20th call, so a full 400-call link heals 20 times: 40 HP at 2.0 per heal.
        if (link.ticks % 20 == 0) {
            target.heal(link.healPerSecond);
            level.sendParticles(ParticleTypes.HEART, target.getX(), target.getY() + target.getBbHeight() + 0.3,
                    target.getZ(), 2, 0.3, 0.2, 0.3, 0.0);
        }
        if (link.ticks % 5 == 0) {
            SpellRaycast.spawnParticlesAlongLine(level, player.position().add(0, 1.0, 0),
                    target.position().add(0, target.getBbHeight() / 2.0, 0), GREEN_DUST, 0.6, 1, 0.02);
        }
        // Checked after the heal, so the 400th call still delivers the last heal before the link
        // fades.
        if (link.ticks >= DURATION_TICKS) {
            player.sendSystemMessage(Component.literal("§aHeal Link faded."), true);
            return false;
        }
        return true;
    }
}
