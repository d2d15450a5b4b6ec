package com.example;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.consume_effects.ConsumeEffect;

/** Rolls the status effects a dish inherits from its food ingredients. */
public final class FoodEffectUtil {
    private FoodEffectUtil() {}

    /**
     * Each ingredient's "apply status effects" consume effects are rolled with their own chance
     * (e.g. Rotten Flesh's Hunger, a Crystallized Spider Eye's poisons). The same effect rolled
     * twice keeps the stronger amplifier and the longer duration.
     */
    public static List<MobEffectInstance> rollEffects(List<ItemStack> ingredients, RandomSource random) {
        List<MobEffectInstance> out = new ArrayList<>();
        for (ItemStack stack : ingredients) {
            Consumable consumable = stack.get(DataComponents.CONSUMABLE);
            if (consumable == null) continue;
            for (ConsumeEffect effect : consumable.onConsumeEffects()) {
                if (!(effect instanceof ApplyStatusEffectsConsumeEffect apply)) continue;
                if (random.nextFloat() >= apply.probability()) continue;
                for (MobEffectInstance instance : apply.effects()) merge(out, instance);
            }
        }
        return out;
    }

    private static void merge(List<MobEffectInstance> out, MobEffectInstance add) {
        for (int i = 0; i < out.size(); i++) {
            MobEffectInstance old = out.get(i);
            if (old.getEffect().equals(add.getEffect())) {
                out.set(i, new MobEffectInstance(add.getEffect(),
                        Math.max(old.getDuration(), add.getDuration()),
                        Math.max(old.getAmplifier(), add.getAmplifier()),
                        add.isAmbient(), add.isVisible(), add.showIcon()));
                return;
            }
        }
        out.add(new MobEffectInstance(add));
    }
}
