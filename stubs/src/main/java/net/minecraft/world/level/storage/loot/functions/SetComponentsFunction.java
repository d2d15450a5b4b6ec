// Stand-in for Minecraft's SetComponentsFunction: sets a data component on a loot stack.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class SetComponentsFunction<T> extends LootItemConditionalFunction {
    private final DataComponentType<T> type;
    private final T value;

    private SetComponentsFunction(List<LootItemCondition> predicates, DataComponentType<T> type, T value) {
        super(predicates);
        this.type = type;
        this.value = value;
    }

    public static <T> LootItemConditionalFunction.Builder<?> setComponent(DataComponentType<T> type, T value) {
        return simpleBuilder(conditions -> new SetComponentsFunction<>(conditions, type, value));
    }

    /** Built in code only here; no codec. */
    @Override
    public MapCodec<SetComponentsFunction<T>> codec() {
        return null;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // Only one component is set here; the game's function applies a whole component patch,
        // which can also remove components.
        stack.set(type, value);
        return stack;
    }
}
