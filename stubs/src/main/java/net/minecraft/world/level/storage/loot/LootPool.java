// Stand-in for Minecraft's LootPool: rolls a number of times, each roll picking one entry by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntry;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public final class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    private LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** Rolls this pool when its conditions pass, handing each stack to {@code output}. */
    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!conditions.stream().allMatch(condition -> condition.test(context))) {
            return;
        }
        // There are no bonus rolls here, whereas Minecraft adds floor(bonusRolls times luck) to
        // this count.
        int count = rolls.getInt(context);
        for (int roll = 0; roll < count; roll++) {
            List<LootPoolEntry> choices = new ArrayList<>();
            entries.forEach(entry -> entry.expand(context, choices::add));
            // These weights ignore luck and count entries of zero or negative weight; Minecraft
            // scales each weight by quality and luck, keeps only positive weights, and draws no
            // random number when one choice is left.
            int total = choices.stream().mapToInt(LootPoolEntry::getWeight).sum();
            if (total <= 0) {
                continue;
            }
            int pick = context.getRandom().nextInt(total);
            for (LootPoolEntry choice : choices) {
                pick -= choice.getWeight();
                if (pick < 0) {
                    choice.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    public static final class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0f);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), List.copyOf(conditions), rolls);
        }
    }
}
