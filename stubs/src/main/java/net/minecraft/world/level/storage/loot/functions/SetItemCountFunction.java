// Stand-in for Minecraft's SetItemCountFunction: sets the count of a loot stack from a number provider.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class SetItemCountFunction extends LootItemConditionalFunction {
    private final NumberProvider value;

    private SetItemCountFunction(List<LootItemCondition> predicates, NumberProvider value) {
        super(predicates);
        this.value = value;
    }

    /**
     * Always replaces the count; the game's version can also add the provided number to the
     * stack's current count.
     */
    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value) {
        return simpleBuilder(conditions -> new SetItemCountFunction(conditions, value));
    }

    /** Built in code only here; no codec. */
    @Override
    public MapCodec<SetItemCountFunction> codec() {
        return null;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        stack.setCount(Math.min(value.getInt(context), stack.getMaxStackSize()));
        return stack;
    }
}
