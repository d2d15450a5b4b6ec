/*
 * Buffs the caster, any players and the caster's pets within 6 blocks for 60 s with a speed
 * multiplier, flat attack damage and Resistance. It also owns the static TIMED list of attribute
 * modifiers, each with an absolute server-tick deadline, which any caller of timedModifier adds
 * to. register installs one end-of-tick hook that strips entries once their deadline passes;
 * without it, the modifiers are never removed. Subclasses change whose tier each ally uses through
 * tierFor, and the particle through aura.
 */
package com.example.spells;

import com.example.PlayerData;
import com.example.PlayerDataManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Level Boost: the caster, nearby players and the caster's pets within 6
 * blocks get bonus speed, attack damage and Resistance for 60 s. Each player's
 * stats scale with their own magic tier (pets use the caster's).
 *
 * Also hosts the timed attribute modifiers of the buff spells; {@link #register()}
 * starts the tick that takes them off when they run out.
 */
public class LevelBoostSpell implements Spell {

    private static final double RADIUS = 6.0;
    private static final int DURATION_TICKS = 20 * 60;
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(0xFFFFD700, 1.0f);

    /** A transient modifier taken off at {@code endTick} (server tick). */
    private record TimedModifier(LivingEntity entity, Holder<Attribute> attribute, Identifier id, int endTick) {}

    /**
     * This list holds at most one record per entity and modifier id, because timedModifier drops
     * the older record first. It is written both from cast and from the tick hook.
     */
    private static final List<TimedModifier> TIMED = new ArrayList<>();
    /**
     * This guard keeps the tick hook from being added twice when both this class and
     * ShadowLevelBoostSpell call register.
     */
    private static boolean registered = false;

    @Override public String id()            { return "level_boost"; }
    @Override public int    manaCost()      { return 150; }
    @Override public int    cooldownTicks() { return 20 * 120; }
    @Override public double expReward()     { return 40.0; }

    /** Tier an ally's stats scale with. */
    protected int tierFor(LivingEntity ally, int casterTier) {
        // Players scale with their own stored tier, while non-player allies such as pets use the
        // caster's tier.
        return ally instanceof ServerPlayer p ? SpellApplier.getMagicTier(PlayerDataManager.get(p)) : casterTier;
    }

    protected ParticleOptions aura() { return GOLD_DUST; }

    @Override
    public void cast(ServerPlayer player, PlayerData data) {
        ServerLevel level = player.level();
        int casterTier = SpellApplier.getMagicTier(data);
        // This factor is the staffBoost of 1.0 and multiplies both attribute amounts below.
        double boost = SpellApplier.staffBoost(player, 1.0);

        // The caster is added by hand because entitiesInRadius excludes it, so it is never listed
        // twice.
        List<LivingEntity> allies = new ArrayList<>();
        allies.add(player);
        for (LivingEntity e : SpellRaycast.entitiesInRadius(level, player.position(), RADIUS, player)) {
            if (e instanceof Player || PetFilter.isOwnedByCaster(e, player)) allies.add(e);
        }
        for (LivingEntity ally : allies) {
            int tier = tierFor(ally, casterTier);
            // Speed is a total multiplier. For example, tier 10 with a boost of 1.0 gives (0.10 +
            // 0.10) = +20% speed.
            timedModifier(ally, Attributes.MOVEMENT_SPEED, modId(id() + "_speed"),
                    (0.10 + tier * 0.01) * boost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, DURATION_TICKS);
            // At tier 10, the flat bonus is 2.0 + 5.0 = 7.0 attack damage. Each ally reuses the
            // same id, so a recast replaces the bonus rather than stacking it.
            timedModifier(ally, Attributes.ATTACK_DAMAGE, modId(id() + "_damage"),
                    (2.0 + tier * 0.5) * boost, AttributeModifier.Operation.ADD_VALUE, DURATION_TICKS);
            ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, DURATION_TICKS, tier / 6, false, true));
            level.sendParticles(aura(), ally.getX(), ally.getY() + 1.0, ally.getZ(), 60, 0.4, 0.8, 0.4, 0.0);
            if (ally instanceof ServerPlayer p) {
                // The repeating aura is only scheduled for players; pets only get the one burst
                // above.
                BuffAuraScheduler.schedule(p, level, DURATION_TICKS, 20, aura(), 15, 0.6, 0.1, 0.6);
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5f, 1.4f);
    }

    /** Starts the expiry tick of timed modifiers (once). */
    public static void register() {
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (TIMED.isEmpty()) return;
            int now = server.getTickCount();
            TIMED.removeIf(t -> {
                // Records for removed entities are dropped without touching their attributes.
                if (t.entity().isRemoved()) return true;
                // A record stays in the list until the server tick count reaches endTick.
                if (now < t.endTick()) return false;
                removeModifier(t.entity(), t.attribute(), t.id());
                return true;
            });
        });
    }

    static Identifier modId(String path) {
        return Identifier.fromNamespaceAndPath("adventurermod", path);
    }

    /** Adds (or replaces) a transient modifier that comes off after {@code ticks}. */
    static void timedModifier(LivingEntity e, Holder<Attribute> attribute, Identifier id, double amount,
                              AttributeModifier.Operation op, int ticks) {
        // The modifier is applied first, then any older record for the same entity and id is
        // replaced. This makes a recast restart the countdown, instead of leaving the earlier
        // deadline in place to strip the new modifier early.
        addModifier(e, attribute, id, amount, op);
        // This is the same server tick count that the expiry hook in register compares against.
        int now = e.level().getServer().getTickCount();
        TIMED.removeIf(t -> t.entity() == e && t.id().equals(id));
        TIMED.add(new TimedModifier(e, attribute, id, now + ticks));
    }

    static void addModifier(LivingEntity e, Holder<Attribute> attribute, Identifier id, double amount,
                            AttributeModifier.Operation op) {
        AttributeInstance inst = e.getAttribute(attribute);
        // An entity without this attribute gets no modifier, although timedModifier still records
        // it and the later removal does nothing.
        if (inst == null) return;
        // Removing the id first makes the new amount replace the old one rather than sit beside
        // it.
        inst.removeModifier(id);
        inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    static void removeModifier(LivingEntity e, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance inst = e.getAttribute(attribute);
        if (inst != null) inst.removeModifier(id);
    }
}
