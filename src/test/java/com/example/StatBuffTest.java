/*
 * Checks that Knowledge at amplifier 2 raises Magic Knowledge from amplifier 0 to 2 within one
 * tick. It also checks that the XP multipliers then read 1.6 for magic and for levels but 1.0 for
 * strength.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four exclusive stat buffs (Knowledge effects). */
class StatBuffTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void register() {
        // Registers the effects once, before any test reads them.
        ModMobEffects.initialize();
    }

    @Test
    void knowledgeFloorsTheStatBuffEachTickAndRaisesXpRates() {
        TestWorld world = new TestWorld(dir);
        world.player.addEffect(new MobEffectInstance(ModMobEffects.KNOWLEDGE, 600, 2));
        world.player.addEffect(new MobEffectInstance(ModMobEffects.MAGIC_KNOWLEDGE, 600, 0));
        // A single tick is enough for the floor to apply, and Knowledge is still present
        // afterwards.
        world.tick(1);

        assertEquals(2, world.player.getEffect(ModMobEffects.MAGIC_KNOWLEDGE).getAmplifier());
        assertEquals(1.6f, ModMobEffects.getStatXpMultiplier(world.player, "magic"), 1e-6);
        assertEquals(1.0f, ModMobEffects.getStatXpMultiplier(world.player, "strength"), 1e-6);
        assertEquals(1.6f, ModMobEffects.getLevelXpMultiplier(world.player), 1e-6);
        assertTrue(world.player.hasEffect(ModMobEffects.KNOWLEDGE));
    }
}
