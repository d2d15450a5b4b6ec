// Stand-in for Minecraft's LootPoolSingletonContainer: a weighted entry whose stacks go through loot functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer implements LootPoolEntry {
    private final int weight;
    private final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.functions = List.copyOf(functions);
    }

    /** The stacks before the loot functions. */
    protected abstract void createItemStack(Consumer<ItemStack> output);

    @Override
    public final void createItemStack(Consumer<ItemStack> output, LootContext context) {
        createItemStack(stack -> {
            for (LootItemFunction function : functions) {
                stack = function.apply(stack, context);
            }
            if (!stack.isEmpty()) {
                output.accept(stack);
            }
        });
    }

    /**
     * A fixed weight here; the game's entries also have a quality that, scaled by the roll's luck,
     * adds to this weight.
     */
    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public boolean expand(LootContext context, Consumer<LootPoolEntry> output) {
        if (!canRun(context)) {
            return false;
        }
        output.accept(this);
        return true;
    }

    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        private int weight = 1;
        private final List<LootItemFunction> functions = new ArrayList<>();

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public T apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return getThis();
        }

        protected int getWeight() {
            return weight;
        }

        protected List<LootItemFunction> getFunctions() {
            return functions;
        }
    }
}
