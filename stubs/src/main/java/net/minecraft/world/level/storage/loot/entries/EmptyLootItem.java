// Stand-in for Minecraft's EmptyLootItem: a weighted loot entry that gives nothing.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class EmptyLootItem extends LootPoolSingletonContainer {
    private EmptyLootItem(int weight, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, conditions, functions);
    }

    public static LootPoolSingletonContainer.Builder<?> emptyItem() {
        return new EntryBuilder();
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output) {
    }

    private static final class EntryBuilder extends LootPoolSingletonContainer.Builder<EntryBuilder> {
        @Override
        protected EntryBuilder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new EmptyLootItem(getWeight(), getConditions(), getFunctions());
        }
    }
}
