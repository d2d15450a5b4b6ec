// Stand-in for Minecraft's LootTable: pools rolled together to give a list of stacks.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public static final LootTable EMPTY = new LootTable(List.of());

    public List<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params.context());
    }

    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> stacks = new ArrayList<>();
        for (LootPool pool : pools) {
            // Stacks go out as produced, whereas Minecraft splits any stack above its max stack
            // size into several.
            pool.addRandomItems(stacks::add, context);
        }
        return stacks;
    }

    public static final class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder pool(LootPool pool) {
            pools.add(pool);
            return this;
        }

        public LootTable build() {
            return new LootTable(List.copyOf(pools));
        }
    }
}
