package com.example.mixin;

import com.example.CakeInteractions;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A cookie or pumpkin pie grants its Agility Knowledge bite once it is eaten to the end, not when eating starts:
 * see {@link CakeInteractions#onFinishUsingItem}.
 */
@Mixin(Item.class)
public abstract class SweetFoodBuffMixin {

    @Inject(method = "finishUsingItem", at = @At("HEAD"))
    private void adventurermod$grantSweetFoodBite(ItemStack stack, Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        CakeInteractions.onFinishUsingItem(stack, level, entity);
    }
}
