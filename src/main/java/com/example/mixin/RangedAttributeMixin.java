package com.example.mixin;

import com.example.mobs.RangedAttributeDuck;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Makes {@link RangedAttribute}'s {@code maxValue} mutable and exposes a
 * setter through the {@link RangedAttributeDuck} interface so the attribute
 * ceiling can be raised at runtime.
 */
@Mixin(RangedAttribute.class)
public abstract class RangedAttributeMixin implements RangedAttributeDuck {

    @Mutable
    @Shadow
    @Final
    private double maxValue;

    @Override
    public void adventurermod$setMaxValue(double value) {
        // Values sanitized after this call are clamped to the new ceiling.
        this.maxValue = value;
    }
}
