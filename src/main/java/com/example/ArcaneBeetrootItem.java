package com.example;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Arcane Beetroot: eating it grants the Knowledge effect (more Level XP).
 * The enchanted one grants Knowledge II for twice as long.
 */
public class ArcaneBeetrootItem extends Item {
    private final int durationTicks;
    private final int amplifier;

    public ArcaneBeetrootItem(Properties properties, int durationTicks, int amplifier) {
        super(properties);
        this.durationTicks = durationTicks;
        this.amplifier = amplifier;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide()) {
            entity.addEffect(new MobEffectInstance(ModMobEffects.KNOWLEDGE, durationTicks, amplifier));
        }
        return result;
    }
}
