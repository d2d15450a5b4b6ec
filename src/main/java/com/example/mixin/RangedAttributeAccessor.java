package com.example.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for {@link RangedAttribute}'s private {@code maxValue} field.
 */
@Mixin(RangedAttribute.class)
public interface RangedAttributeAccessor {

    /**
     * Writes the ceiling that RangedAttribute clamps attribute values against.
     */
    @Accessor("maxValue")
    void adventurermod$setMaxValue(double maxValue);
}
