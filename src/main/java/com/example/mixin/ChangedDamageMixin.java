package com.example.mixin;

import com.example.LevelEventHandler;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * A hit whose amount the level, stat and skill rules change deals the changed amount itself, right after
 * ALLOW_DAMAGE lets it through: see {@link LevelEventHandler#changedAmount}.
 */
@Mixin(LivingEntity.class)
public abstract class ChangedDamageMixin {

    @ModifyVariable(method = "hurtServer", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isSleeping()Z", shift = At.Shift.AFTER), argsOnly = true)
    private float adventurermod$changedAmount(float amount) {
        return LevelEventHandler.changedAmount((LivingEntity)(Object)this, amount);
    }
}
