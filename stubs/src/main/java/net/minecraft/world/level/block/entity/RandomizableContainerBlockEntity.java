// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may hold a loot table, rolled when first opened.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    /** Rolls the loot table (found in the level's LOOT_TABLE registry) into the slots, once. */
    public void unpackLootTable(Player player) {
        // Minecraft unpacks only on a level that has a server; this stub unpacks on any level.
        if (lootTable == null || level == null) {
            return;
        }
        ResourceKey<LootTable> key = lootTable;
        lootTable = null;
        level.registryAccess().lookupOrThrow(Registries.LOOT_TABLE).get(key).ifPresent(table -> {
            RandomSource random = lootTableSeed == 0L ? RandomSource.create() : RandomSource.create(lootTableSeed);
            // Minecraft's fill also uses the player's luck and the block's position and scatters
            // stacks into random empty slots; this stub ignores the player and fills the first
            // empty slots in order, losing any stacks that don't fit.
            List<ItemStack> stacks = table.value().getRandomItems(new LootContext(random));
            NonNullList<ItemStack> items = getItems();
            int slot = 0;
            for (ItemStack stack : stacks) {
                while (slot < items.size() && !items.get(slot).isEmpty()) {
                    slot++;
                }
                if (slot >= items.size()) {
                    break;
                }
                items.set(slot, stack);
            }
        });
        setChanged();
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable(null);
        return super.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return super.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable(null);
        return super.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable(null);
        return super.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        super.setItem(slot, stack);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (lootTable != null) {
            output.putString("LootTable", lootTable.identifier().toString());
            if (lootTableSeed != 0L) {
                output.putLong("LootTableSeed", lootTableSeed);
            }
        } else {
            super.saveAdditional(output);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        String table = input.getStringOr("LootTable", "");
        if (!table.isEmpty()) {
            lootTable = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(table));
            lootTableSeed = input.getLongOr("LootTableSeed", 0L);
        } else {
            lootTable = null;
            super.loadAdditional(input);
        }
    }
}
