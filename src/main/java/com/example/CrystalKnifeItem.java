/*
 * A melee item whose only extra behaviour is the post-hit hook: every hit it lands adds Poison to
 * the target, with the attacker passed along as the effect's source.
 */
package com.example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Crystal Knife: a fast, fragile dagger whose hits poison the target. */
public class CrystalKnifeItem extends Item {
    /**
     * 100 ticks is five seconds at the standard 20 ticks per second, and amplifier 0 in the effect
     * below is Poison I.
     */
    private static final int POISON_TICKS = 100;

    public CrystalKnifeItem(Properties properties) {
        super(properties);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, 0), attacker);
    }
}
