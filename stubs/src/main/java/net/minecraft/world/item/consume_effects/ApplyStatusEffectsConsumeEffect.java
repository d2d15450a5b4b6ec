// Stand-in for Minecraft's ApplyStatusEffectsConsumeEffect: gives the eater effects, with a probability.
package net.minecraft.world.item.consume_effects;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) implements ConsumeEffect {
    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity user) {
        if (user.getRandom().nextFloat() >= probability) {
            return false;
        }
        boolean applied = false;
        for (MobEffectInstance e : effects) {
            applied |= user.addEffect(new MobEffectInstance(e.getEffect(), e.getDuration(), e.getAmplifier(),
                    e.isAmbient(), e.isVisible(), e.showIcon()));
        }
        return applied;
    }
}
