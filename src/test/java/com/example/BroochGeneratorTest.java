/*
 * Checks brooch rolling. Each rarity's roll must have its set number of distinct, eligible affixes
 * at that rarity's value, and high mob levels must roll only strong rarities. A roll must also
 * come back unchanged from its NBT and network codecs.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;
import java.util.HashSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class BroochGeneratorTest {
    @Test
    void rolledBroochHasItsRarityCountOfDistinctEligibleAffixesAtItsValue() {
        // A fixed seed makes the rolls repeat on every run.
        RandomSource random = RandomSource.create(7);
        for (BroochRarity rarity : BroochRarity.values()) {
            BroochRoll roll = BroochGenerator.roll(random, rarity);
            assertEquals(rarity.attributeCount(), roll.affixes().size(), rarity.name());
            var types = new HashSet<BroochAffixType>();
            for (BroochRoll.AffixRoll affix : roll.affixes()) {
                assertTrue(affix.type().isEligibleFor(rarity), affix.type() + " on " + rarity);
                assertEquals(rarity.affixValue(), affix.value());
                types.add(affix.type());
            }
            // The set of types is as large as the list only when no affix type repeats.
            assertEquals(roll.affixes().size(), types.size());
        }
        // Mana affixes start at Rare.
        assertTrue(!BroochAffixType.MAX_MANA.isEligibleFor(BroochRarity.UNCOMMON));
    }

    @Test
    void highLevelMobsNeverRollWeakRarities() {
        RandomSource random = RandomSource.create(1);
        for (int i = 0; i < 500; i++) {
            // Level 11 and level 4 draws alternate on the same random, 500 of each.
            BroochRarity rarity = BroochRarity.rollRarity(random, 11);
            assertTrue(rarity == BroochRarity.EPIC || rarity == BroochRarity.LEGENDARY, rarity.name());
            assertNotEquals(BroochRarity.COMMON, BroochRarity.rollRarity(random, 4));
        }
    }

    @Test
    void rolledBroochSurvivesItsSaveAndNetworkCodecs() {
        BroochRoll roll = BroochGenerator.roll(RandomSource.create(3), BroochRarity.EPIC);
        var saved = BroochRoll.CODEC.encodeStart(NbtOps.INSTANCE, roll).getOrThrow();
        assertEquals(roll, BroochRoll.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow());

        // The network round trip uses a registry-aware buffer built on the built-in registry
        // access.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        BroochRoll.STREAM_CODEC.encode(buf, roll);
        // Both round trips compare with equals, so each decoded roll must equal the one rolled.
        assertEquals(roll, BroochRoll.STREAM_CODEC.decode(buf));
    }
}
