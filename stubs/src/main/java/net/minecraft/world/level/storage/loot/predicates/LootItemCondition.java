// Stand-in for Minecraft's LootItemCondition: a test a loot roll must pass.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition {
    /** The conditions this stand-in knows: {@code {chance}} is a random-chance condition. */
    Codec<LootItemCondition> CODEC = LootItemRandomChanceCondition.CODEC.xmap(
            condition -> condition, condition -> (LootItemRandomChanceCondition) condition);

    boolean test(LootContext context);

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
