/*
 * Checks that raising the maximum-health attribute's cap through the RangedAttributeDuck cast lets
 * a base value of 5000 pass through, where the vanilla cap holds it to 1024.
 */
package com.example.mixintest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.mobs.RangedAttributeDuck;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** RangedAttributeMixin, applied by the agent: the max-health cap raised the way MobScaler.raiseMaxHealthCap does. */
class RangedAttributeCapTest {

    @Test
    void raisedMaxHealthCapKeepsValuesAboveTheOldCap() {
        AttributeInstance maxHealth = new AttributeInstance(Attributes.MAX_HEALTH);
        maxHealth.setBaseValue(5000.0);
        assertEquals(1024.0, maxHealth.getValue());

        // Attributes.MAX_HEALTH is shared by the whole JVM, so the finally block puts the cap back
        // to 1024 even when the assertion fails, leaving other tests the vanilla cap.
        RangedAttributeDuck cap = (RangedAttributeDuck) Attributes.MAX_HEALTH.value();
        cap.adventurermod$setMaxValue(10000.0);
        try {
            assertEquals(5000.0, maxHealth.getValue());
        } finally {
            cap.adventurermod$setMaxValue(1024.0);
        }
    }
}
