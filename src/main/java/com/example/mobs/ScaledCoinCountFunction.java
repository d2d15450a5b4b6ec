package com.example.mobs;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Loot-table function ({@code adventurermod:scaled_coin_count}) that rolls a
 * copper drop which gets bigger for bulkier mobs.
 *
 * <p>The max health of the loot context's {@code this_entity} decides the cap
 * (20 if absent or not a living entity). Health {@code <= 20}: cap = 3.
 * {@code > 20}: cap = 3 + floor((maxHealth - 20) / 10). The count is rolled
 * uniformly in {@code 1..cap} and clamped to the stack size.
 */
public final class ScaledCoinCountFunction implements LootItemFunction {

    private static final double BASE_HEALTH_THRESHOLD = 20.0d;
    private static final double HEALTH_PER_BONUS_COPPER = 10.0d;

    /** Copper cap at {@code <= 20} max health; one more per 10 health over base. */
    private static final int BASE_COPPER_CAP = 3;

    /**
     * Unit codec: the function has no configurable fields, so its serialized form carries only its
     * type.
     */
    public static final MapCodec<ScaledCoinCountFunction> MAP_CODEC =
        MapCodec.unit(ScaledCoinCountFunction::new);

    static {
        // Registered from the defining class's own static initializer so it
        // runs exactly once when the class is first loaded.
        Registry.register(
            BuiltInRegistries.LOOT_FUNCTION_TYPE,
            Identifier.fromNamespaceAndPath("adventurermod", "scaled_coin_count"),
            MAP_CODEC
        );
    }

    private ScaledCoinCountFunction() {
    }

    /**
     * Repeated calls are harmless because the static initializer runs only once.
     */
    public static void register() {
        // No-op whose only job is to trigger the static initializer above.
    }

    public static LootItemFunction.Builder scaledCopperCount() {
        return () -> new ScaledCoinCountFunction();
    }

    @Override
    public MapCodec<ScaledCoinCountFunction> codec() {
        return MAP_CODEC;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        // With no living entity in the context, health counts as 20, which gives the base cap of
        // 3.
        double maxHealth = BASE_HEALTH_THRESHOLD;
        if (context.getOptionalParameter(LootContextParams.THIS_ENTITY)
                instanceof LivingEntity killed) {
            maxHealth = killed.getMaxHealth();
        }

        int cap = BASE_COPPER_CAP;
        if (maxHealth > BASE_HEALTH_THRESHOLD) {
            // Examples: max health 25 gives 3 + floor(0.5) = 3; 40 gives 3 + 2 = 5; 100 gives 3 +
            // 8 = 11.
            cap += (int) Math.floor(
                (maxHealth - BASE_HEALTH_THRESHOLD) / HEALTH_PER_BONUS_COPPER
            );
        }

        RandomSource random = context.getRandom();
        // nextInt(cap) yields 0..cap-1, so the count is 1..cap. The cap is at least 3, so nextInt
        // never receives zero.
        int count = 1 + random.nextInt(cap);
        // For an item with a max stack size of 1, this always gives exactly one, whatever the
        // roll.
        return stack.copyWithCount(Math.min(count, stack.getMaxStackSize()));
    }
}
