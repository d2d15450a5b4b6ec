package com.example.mobs;

/**
 * Duck interface adding a setter for the max value of a
 * {@link net.minecraft.world.entity.ai.attributes.RangedAttribute}.
 */
public interface RangedAttributeDuck {
    /**
     * The new upper bound is a double, matching the value type of RangedAttribute.
     */
    void adventurermod$setMaxValue(double maxValue);
}
