// Stand-in for Minecraft's AlternativesEntry: the first of its children whose conditions pass.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class AlternativesEntry extends LootPoolEntryContainer {
    private final List<LootPoolEntryContainer> children;

    private AlternativesEntry(List<LootPoolEntryContainer> children, List<LootItemCondition> conditions) {
        super(conditions);
        this.children = List.copyOf(children);
    }

    public static Builder alternatives(LootPoolEntryContainer.Builder<?>... children) {
        return new Builder(children);
    }

    @Override
    public boolean expand(LootContext context, Consumer<LootPoolEntry> output) {
        if (!canRun(context)) {
            return false;
        }
        for (LootPoolEntryContainer child : children) {
            if (child.expand(context, output)) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final List<LootPoolEntryContainer.Builder<?>> children = new ArrayList<>();

        Builder(LootPoolEntryContainer.Builder<?>... children) {
            this.children.addAll(List.of(children));
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return new AlternativesEntry(children.stream().map(LootPoolEntryContainer.Builder::build).toList(),
                    getConditions());
        }
    }
}
