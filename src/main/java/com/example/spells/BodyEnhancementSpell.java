/*
 * Applies a timed set of self-buffs (strength, resistance II, regeneration II, speed, haste) whose
 * duration grows with magic tier and the caster's boost, then plays a sound and a red dust burst.
 * For player casters it also schedules a repeating red aura for the same duration.
 */
package com.example.spells;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class BodyEnhancementSpell implements Spell {

    private static final int BASE_TICKS = 400;

    private static final DustParticleOptions RED_DUST = new DustParticleOptions(0xFFFF0000, 1.0f);

    @Override public String id()            { return "body_enhancement"; }
    @Override public int    manaCost()      { return 20; }
    @Override public int    cooldownTicks() { return 800; }
    @Override public double expReward()     { return 24.0; }

    @Override
    public void cast(SpellCasterContext caster) {
        ServerLevel    level  = caster.level();
        LivingEntity   self   = caster.entity();
        int            tier   = caster.magicTier();
        // The base duration is 400 ticks plus 20 per magic tier (460 at tier 3) before applyBoost,
        // then rounded to whole ticks.
        int dur = (int) Math.round(caster.applyBoost(BASE_TICKS + tier * 20));

        // The trailing false arguments make the effects non-ambient and hide their particles;
        // amplifier 1 means level II.
        self.addEffect(new MobEffectInstance(MobEffects.STRENGTH,    dur, 0, false, false));
        self.addEffect(new MobEffectInstance(MobEffects.RESISTANCE,  dur, 1, false, false));
        self.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, 1, false, false));
        self.addEffect(new MobEffectInstance(MobEffects.SPEED,       dur, 0, false, false));
        self.addEffect(new MobEffectInstance(MobEffects.HASTE,       dur, 0, false, false));

        level.playSound(null, self.blockPosition(),
            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0f, 2.0f);

        level.sendParticles(RED_DUST,
            self.getX(), self.getY(), self.getZ(),
            100, 0.4, 1.0, 0.4, 0.0);

        // Only player casters get the lingering aura, which repeats every 20 ticks over the buff's
        // duration.
        if (self instanceof ServerPlayer player) {
            BuffAuraScheduler.schedule(player, level, dur, 20,
                    RED_DUST, 30, 0.8, 0.1, 0.8);
        }
    }
}
