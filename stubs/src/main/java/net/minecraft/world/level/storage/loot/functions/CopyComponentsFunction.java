// Stand-in for Minecraft's CopyComponentsFunction: copies the components of the broken block's block entity onto the loot stack.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public final class CopyComponentsFunction implements LootItemFunction {
    /** Read by hand from a table's {@code minecraft:copy_components} with {@code "source": "block_entity"}; no codec. */
    public static LootItemFunction.Builder copyComponentsFromBlockEntity() {
        return CopyComponentsFunction::new;
    }

    @Override
    public MapCodec<CopyComponentsFunction> codec() {
        return null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ItemStack apply(ItemStack stack, LootContext context) {
        BlockEntity blockEntity = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity != null) {
            DataComponentMap components = blockEntity.collectComponents();
            for (DataComponentType type : components.keySet()) {
                stack.set(type, components.get(type));
            }
        }
        return stack;
    }
}
