package com.example.mixin;

import com.example.CrystalUpgradeHandler;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Magic and Draconic crystals cancel part of the durability an item loses:
 * every damage amount passes through {@link CrystalUpgradeHandler#interceptItemDamage}.
 */
@Mixin(ItemStack.class)
public abstract class CrystalDurabilityMixin {

    @ModifyVariable(method = "hurtAndBreak", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private int adventurermod$interceptItemDamage(int amount) {
        return CrystalUpgradeHandler.interceptItemDamage((ItemStack)(Object)this, amount);
    }
}
